/*
 * Binds a list of chat messages to a RecyclerView and picks a sent or received row for each
 * message by comparing its sender id with the chat id given to the constructor. onCreateViewHolder
 * inflates the layout for that view type and wraps it in a matching holder. onBindViewHolder then
 * casts the holder back by the same type and calls its bind method, so the two methods must agree
 * on the type constants. Both bind methods switch between a text bubble and an image frame,
 * depending on whether the message has a file name, and show a play overlay for video mime types.
 * Taps open a video activity or a full-screen dialog, or go to the ClickCallback. The static
 * getImageContentUri finds or inserts a MediaStore image row for a file.
 */
package com.pritefen.leakit.Adapter;

import com.pritefen.leakit.Constants.Constant;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pritefen.leakit.Activity.FullScreenVideoActivity;
import com.pritefen.leakit.Model.SingleChatModel;
import com.pritefen.leakit.R;

import java.io.File;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter {

    /**
     * View-type ids that getItemViewType returns and that onCreateViewHolder and onBindViewHolder
     * check; the only rule is that they differ.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    /**
     * Used to start the video activity, build the image dialog, and look up colors and the package
     * name for drawable URIs.
     */
    private Context mContext;
    /**
     * Read on every count, type and bind call, so changes to this list appear only after the owner
     * notifies the adapter.
     */
    private List<SingleChatModel> mMessageList;
    /**
     * Chat kind: "single" hides the sender name in received rows, and the value is passed back
     * through onContentItemClick; the constructor replaces the empty default.
     */
    private String mType = "";
    /**
     * Compared case-insensitively with each message's sender id to decide whether the row is a
     * sent one.
     */
    private final String mChatId;
    /**
     * Receives taps on another user's avatar in received rows and on uploaded photos.
     */
    private final ClickCallback clickCallback;

    /**
     * Keeps the caller's list object itself, so the owner can add messages to it and then notify
     * the adapter.
     */
    public ChatMessageAdapter(Context context, List<SingleChatModel> messageList, String chatId, String type, ClickCallback clickCallback) {
        mContext = context;
        mMessageList = messageList;
        mChatId = chatId;
        mType = type;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        // The sender id must not be null, since equalsIgnoreCase is called on it; a null chat id
        // only makes every row a received one.
        SingleChatModel message = (SingleChatModel) mMessageList.get(position);

        // Case is ignored, so a sender id "AB12" with a chat id "ab12" gives a sent row.
        if (message.getSenderId().equalsIgnoreCase(mChatId)) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        try {
            // Sent rows use my_message and received rows use their_message; each holder looks up
            // its views by id in that layout, so those ids must exist there.
            if (viewType == VIEW_TYPE_MESSAGE_SENT) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_message, parent, false);
                return new SentMessageHolder(view);
            } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.their_message, parent, false);
                return new ReceivedMessageHolder(view);
            }
        } catch (final IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SingleChatModel message = (SingleChatModel) mMessageList.get(position);

        // Switches on the holder's own view type rather than the message's, so the cast always
        // matches the layout this holder was created with.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            // Last case, so no break is needed; any other view type binds nothing.
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
        }
    }

    /**
     * Returns a content URI for an image file: the MediaStore row whose DATA column equals the
     * file's absolute path, or else a new row inserted for a file that exists, or else null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Asks only for the _ID column and binds the path as the argument of the "=? " selection.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // If several rows share the path, the first one is used.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                // The new row holds only the path; the URI returned by the insert goes straight
                // back to the caller, and insert may return null.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Holds the views of a received-message row; they are looked up once per inflated layout and
     * reused for every message bound to the row.
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView otherUserSimpleDraweeView, fileSimpleDraweeView;
        TextView messageText, timeText, nameText, file_time, file_img_time;
        FrameLayout videoPlayFrameLayout, imageFrameLayout, messageFrameLayout;
        RelativeLayout msgRelativeLayout;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
            file_time = (TextView) itemView.findViewById(R.id.file_time);
            file_img_time = (TextView) itemView.findViewById(R.id.file_img_time);
            nameText = (TextView) itemView.findViewById(R.id.text_message_name);
            otherUserSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.otherUserSimpleDraweeView);
            fileSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.fileSimpleDraweeView);
            videoPlayFrameLayout = (FrameLayout) itemView.findViewById(R.id.videoPlayFrameLayout);
            imageFrameLayout = (FrameLayout) itemView.findViewById(R.id.imageFrameLayout);
            messageFrameLayout = (FrameLayout) itemView.findViewById(R.id.messageFrameLayout);
            msgRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.msgRelativeLayout);
        }

        /**
         * Every visibility and image is set in both branches because holders are recycled, and a
         * view left unset would keep showing the previous message in this row.
         */
        void bind(final SingleChatModel singleChatModel) {
            // The creation time goes into all three time views; which one is visible is chosen
            // below, by the kind of message.
            messageText.setText(singleChatModel.getMessage());
            timeText.setText(singleChatModel.getCreatedAt());
            file_time.setText(singleChatModel.getCreatedAt());
            file_img_time.setText(singleChatModel.getCreatedAt());
            nameText.setText(singleChatModel.getUserFullName());


            // Names show only in chats whose type is not "single"; INVISIBLE keeps the name's
            // space so the row does not shift.
            if (mType.equalsIgnoreCase("single")) {
                nameText.setVisibility(View.INVISIBLE);
            } else {
                nameText.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind so that it always refers to the message now
            // in this row.
            otherUserSimpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallback.onItemClick(singleChatModel);
                }
            });

            // The bare upload folder URL means the user has no profile picture
            if (singleChatModel.getProfilePicture() != null && singleChatModel.getProfilePicture().toString().length() > 0 && !singleChatModel.getProfilePicture().toString().equalsIgnoreCase(Constant.INSTANCE.server("https://files.example/uploads/profilePicture/"))) {
                // A real picture is drawn as a circle with a 2-pixel accent border;
                // round-as-circle replaces the 5f corner radius.
                Uri imageUri = Uri.parse(singleChatModel.getProfilePicture());
                otherUserSimpleDraweeView.setImageURI(imageUri);
                int color = mContext.getResources().getColor(R.color.colorAccent);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                roundingParams.setBorder(color, 2.0f);
                roundingParams.setRoundAsCircle(true);
                otherUserSimpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
                fileSimpleDraweeView.setImageURI(singleChatModel.getFileName());
            } else {
                // Without a picture, both the avatar and the file view fall back to the bundled
                // profileimage drawable through an android.resource URI, and the avatar gets the
                // same circle styling.
                otherUserSimpleDraweeView.setImageURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.drawable.profileimage));
                fileSimpleDraweeView.setImageURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.drawable.profileimage));

                int color = mContext.getResources().getColor(R.color.colorAccent);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                roundingParams.setBorder(color, 2.0f);
                roundingParams.setRoundAsCircle(true);
                otherUserSimpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
                fileSimpleDraweeView.setImageURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.drawable.profileimage));
            }


            // A non-empty file name makes this an image row, with the text bubble hidden and the
            // image frame and its time view shown; otherwise the text bubble shows and the image
            // parts are hidden, and file_time stays hidden either way.
            if (singleChatModel.getFileName() != null && singleChatModel.getFileName().toString().length() > 0) {
                fileSimpleDraweeView.setImageURI(singleChatModel.getFileName());
                messageText.setVisibility(View.GONE);
                msgRelativeLayout.setVisibility(View.GONE);
                messageFrameLayout.setVisibility(View.GONE);
                fileSimpleDraweeView.setVisibility(View.VISIBLE);
                imageFrameLayout.setVisibility(View.VISIBLE);
                file_time.setVisibility(View.GONE);
                file_img_time.setVisibility(View.VISIBLE);

            } else {
                // The placeholder stops a recycled row from keeping the previous message's image
                // while the view is hidden.
                fileSimpleDraweeView.setImageURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.drawable.profileimage));
                messageText.setVisibility(View.VISIBLE);
                msgRelativeLayout.setVisibility(View.VISIBLE);
                messageFrameLayout.setVisibility(View.VISIBLE);
                fileSimpleDraweeView.setVisibility(View.GONE);
                imageFrameLayout.setVisibility(View.GONE);
                file_time.setVisibility(View.GONE);
                file_img_time.setVisibility(View.GONE);

            }

            // Any mime type that contains "video", such as "video/mp4", shows the play overlay;
            // the mime type must not be null here.
            if (singleChatModel.getMimeType().toString().contains("video")) {

                videoPlayFrameLayout.setVisibility(View.VISIBLE);
            } else {
                videoPlayFrameLayout.setVisibility(View.GONE);
            }

            // Opens FullScreenVideoActivity with the message text as the "uri" extra; an empty
            // message opens nothing.
            videoPlayFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (singleChatModel.getMessage().length() > 0) {
                        Intent intent = new Intent(mContext, FullScreenVideoActivity.class);
                        intent.putExtra("uri", singleChatModel.getMessage());
                        mContext.startActivity(intent);
                    }
                }
            });

            fileSimpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing opens for an empty file name; the screen's callback opens the file.
                    if (singleChatModel.getFileName().length() > 0) {
                        clickCallback.onContentItemClick(singleChatModel, mType);
                    }
                }
            });
        }
    }

    /**
     * Holds the views of a sent-message row, which has an extra local time view and a plain
     * ImageView but no avatar or name.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText, file_time;
        private final TextView file_img_time;
        private final TextView file_time_local;
        private final FrameLayout videoPlayFrameLayout;
        private final FrameLayout imageFrameLayout, messageFrameLayout;
        private final RelativeLayout msgRelativeLayout;
        private final SimpleDraweeView fileSimpleDraweeView;
        private final ImageView fileImageView;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.text_message_body);
            msgRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.msgRelativeLayout);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
            file_img_time = (TextView) itemView.findViewById(R.id.file_img_time);
            file_time = (TextView) itemView.findViewById(R.id.file_time);
            file_time_local = (TextView) itemView.findViewById(R.id.file_time_local);
            fileSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.fileSimpleDraweeView);
            fileImageView = (ImageView) itemView.findViewById(R.id.fileImageView);
            videoPlayFrameLayout = (FrameLayout) itemView.findViewById(R.id.videoPlayFrameLayout);
            imageFrameLayout = (FrameLayout) itemView.findViewById(R.id.imageFrameLayout);
            messageFrameLayout = (FrameLayout) itemView.findViewById(R.id.messageFrameLayout);
        }

        /**
         * A sent message takes one of three forms: an uploaded file, a local file whose message
         * text is "local", or plain text; each branch sets all the views it uses so recycled rows
         * carry nothing over.
         */
        void bind(final SingleChatModel singleChatModel) {
            messageText.setText(singleChatModel.getMessage());
            timeText.setText(singleChatModel.getCreatedAt());
            file_img_time.setText(singleChatModel.getCreatedAt());
            file_time.setText(singleChatModel.getCreatedAt());
            file_time_local.setText(singleChatModel.getCreatedAt());

            // Uploaded file: the file name is passed to the drawee as a URI string, and the image
            // frame with both file time views is shown.
            if (singleChatModel.getFileName() != null && singleChatModel.getFileName().toString().length() > 0 && !singleChatModel.getMessage().toString().equalsIgnoreCase("local")) {
                fileSimpleDraweeView.setImageURI(singleChatModel.getFileName());
                file_time_local.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                msgRelativeLayout.setVisibility(View.GONE);
                messageFrameLayout.setVisibility(View.GONE);
                fileImageView.setVisibility(View.GONE);
                fileSimpleDraweeView.setVisibility(View.VISIBLE);

                imageFrameLayout.setVisibility(View.VISIBLE);
                file_img_time.setVisibility(View.VISIBLE);
                file_time.setVisibility(View.VISIBLE);
            } else if (singleChatModel.getMimeType() != null && singleChatModel.getMessage().toString().equalsIgnoreCase("local") && singleChatModel.getFileName() != null && singleChatModel.getFileName().toString().length() > 0) {
                // A "local" message holds a path on the device that has not been uploaded yet
                File file = new File(singleChatModel.getFileName());
                Uri fileUri = Uri.fromFile(file);
                fileSimpleDraweeView.setImageURI(fileUri);
                file_time_local.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                msgRelativeLayout.setVisibility(View.GONE);
                messageFrameLayout.setVisibility(View.GONE);
                fileImageView.setVisibility(View.GONE);
                fileSimpleDraweeView.setVisibility(View.VISIBLE);
                imageFrameLayout.setVisibility(View.VISIBLE);
                file_img_time.setVisibility(View.VISIBLE);
                file_time.setVisibility(View.VISIBLE);
            } else {

                // Plain text, or a message with no file name: the placeholder replaces any image
                // left from an earlier message, and every file-related view is hidden.
                fileSimpleDraweeView.setImageURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.drawable.profileimage));
                messageText.setVisibility(View.VISIBLE);
                msgRelativeLayout.setVisibility(View.VISIBLE);
                messageFrameLayout.setVisibility(View.VISIBLE);
                fileSimpleDraweeView.setVisibility(View.GONE);
                imageFrameLayout.setVisibility(View.GONE);
                file_img_time.setVisibility(View.GONE);
                file_time_local.setVisibility(View.GONE);
                fileImageView.setVisibility(View.GONE);
                file_time.setVisibility(View.GONE);

            }

            // Same video check as in received rows; the mime type must not be null here.
            if (singleChatModel.getMimeType().toString().contains("video")) {
                videoPlayFrameLayout.setVisibility(View.VISIBLE);
            } else {
                videoPlayFrameLayout.setVisibility(View.GONE);
            }

            // For an uploaded video the message text is passed as the address; for a local video,
            // or an empty message, the file name is passed instead.
            videoPlayFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!singleChatModel.getMessage().toString().equalsIgnoreCase("local") && singleChatModel.getMessage().length() > 0) {
                        Intent intent = new Intent(mContext, FullScreenVideoActivity.class);
                        intent.putExtra("uri", singleChatModel.getMessage());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, FullScreenVideoActivity.class);
                        intent.putExtra("uri", singleChatModel.getFileName());
                        mContext.startActivity(intent);
                    }


                }
            });
            fileSimpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A local file is loaded from disk with Glide; other files go to the screen's
                    // callback.
                    if (singleChatModel.getMessage().equalsIgnoreCase("local") && singleChatModel.getFileName().length() > 0) {
                        // The local image opens in a full-screen dialog with no title bar, and its
                        // close button dismisses the dialog.
                        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        dialog.setContentView(R.layout.fullscreen_fragment);
                        final ImageView simpleDraweeView = dialog.findViewById(R.id.user_image_view);
                        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
                        // Glide reads the image straight from the file on disk rather than from a
                        // URL.
                        Glide.with(mContext)
                                .load(new File(singleChatModel.getFileName()))
                                .into(simpleDraweeView);
                        closeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // A file name that is empty opens nothing.
                        if (singleChatModel.getFileName().length() > 0) {
                            clickCallback.onContentItemClick(singleChatModel, mType);
                        }
                    }
                }
            });

        }
    }

    /**
     * Implemented by the screen that owns the adapter; called with the message whose avatar was
     * tapped, and with the message whose uploaded photo was tapped and the chat type.
     */
    public interface ClickCallback {
        void onItemClick(SingleChatModel singleChatModel);

        /**
         * The default does nothing, so a screen that handles only avatar taps need not implement
         * it; callFrom receives the adapter's chat type.
         */
        default void onContentItemClick(SingleChatModel singleChatModel, String callFrom) {
        }
    }
}
