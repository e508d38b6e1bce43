// Stand-in for the app's backend: leaks, their files, comments, likes, anchors, search, reports and shares.
module.exports = function (ctx) {
  const { app, store, ok, fail, msg, withUser, links, leakJson } = ctx;
  const post = (p, f) => app.post('/api/' + p, f), get = (p, f) => app.get('/api/' + p, f);
  const text = s => String(s || '').trim();
  const tags = t => [].concat(t || []).map(text).filter(Boolean);
  const find = id => store.leaks.find(l => l._id === id);
  const live = (res, id) => {
    const l = find(id);
    if (l && ctx.live(l)) return l;
    fail(res, 'This leak is no longer available.');
  };
  const own = (res, id, me) => {
    const l = find(id);
    if (l && l.userId === me._id) return l;
    fail(res, l ? 'You can only change your own leaks.' : 'This leak is no longer available.');
  };
  const fileLinks = req => ({ ...links(req), thumb_img_link: links(req).leakFileThumbLink });
  const comments = l => store.comments.filter(c => c.leakId === l._id).sort((a, b) => b._id.localeCompare(a._id));
  const commentJson = (c, me) => ({ _id: c._id, leakId: c.leakId, commentMsg: c.commentMsg, createdAt: c.createdAt, likeCount: c.likes.length,
    likeStatus: c.likes.includes(me._id), userId: ctx.userJson(ctx.user(c.userId)) });
  const anchorJson = (a, me, q) => {
    const l = find(a.leakId), u = ctx.userJson(ctx.user(a.userId));
    return { _id: a._id, name: a.name, createdAt: a.createdAt, ownAnchor: a.userId === me._id, user: u, userId: u, category: ctx.cat(l.category), leakId: leakJson(l, me, q) };
  };
  const anchors = filter => store.anchors.filter(a => { const l = find(a.leakId); return l && ctx.live(l) && filter(a, l); })
    .sort((a, b) => b._id.localeCompare(a._id));
  const leakList = (req, res, me, key, list, q = {}) => ok(res, { [key]: ctx.page(list, (req.body.index || req.query.index)).map(l => leakJson(l, me, q)), ...fileLinks(req) });
  const filesStatus = l => {
    const image = l.leakFiles.some(f => f.mimeType.startsWith('image')), video = l.leakFiles.some(f => f.mimeType.startsWith('video'));
    return image && video ? 'B' : image ? 'I' : video ? 'V' : 'N';
  };

  post('postLeak', withUser((req, res, me) => {
    const b = req.body, cat = ctx.cat(b.category);
    if (!text(b.title) || !text(b.details)) return fail(res, 'Please write the title and the details of your leak.');
    if (!cat) return fail(res, 'Please choose a category.');
    if (!ctx.place(b.lat, b.lng).length) return fail(res, 'Sorry! Invalid location.');
    if (b.leakType === 'H' && !b.hubId) return fail(res, 'Please choose the hub for this leak.');
    const l = { _id: ctx.newId(), userId: me._id, title: text(b.title), details: text(b.details), tags: tags(b.tags), category: cat._id,
      place: ctx.place(b.lat, b.lng), expiry: ctx.num(b.expiry) > 0 ? Number(b.expiry) : 24, leakFilesStatus: b.leakFilesStatus || 'N',
      leakType: b.leakType === 'H' ? 'H' : 'N', hubId: b.hubId || '', hubRole: b.hubRole || '', deviceType: b.deviceType || '',
      leakFiles: [], likes: [], shares: 0, createdAt: ctx.now() };
    store.leaks.push(l);
    ok(res, { leak: leakJson(l, me, b), ...fileLinks(req), message: msg('Your leak has been posted.') });
  }));

  post('postLeakFiles', withUser((req, res, me) => {
    const l = own(res, req.body.leak_id, me), files = (req.files || []).filter(f => f.fieldname.startsWith('leakFiles'));
    if (!l) return;
    if (!files.length) return fail(res, 'Please choose a photo or a video.');
    for (const f of files) l.leakFiles.push(ctx.saveFile(f, 'leakFiles'));
    l.leakFilesStatus = filesStatus(l);
    ok(res, { leak: leakJson(l, me), ...fileLinks(req), message: msg('Your files have been uploaded.') });
  }));

  post('updateLeak', withUser((req, res, me) => {
    const b = req.body, l = own(res, b.leak_id, me), cat = ctx.cat(b.category);
    if (!l) return;
    if (!text(b.title) || !text(b.details)) return fail(res, 'Please write the title and the details of your leak.');
    if (!cat) return fail(res, 'Please choose a category.');
    Object.assign(l, { title: text(b.title), details: text(b.details), tags: tags(b.tags), category: cat._id });
    ok(res, { leak: leakJson(l, me), ...fileLinks(req), message: msg('Your leak has been updated.') });
  }));

  post('deleteLeak', withUser((req, res, me) => {
    const l = own(res, req.body.leak_id, me);
    if (!l) return;
    for (const k of ['leaks', 'comments', 'anchors', 'notifications']) ctx.remove(store[k], x => x === l || x.leakId === l._id);
    ok(res, { message: msg('Your leak has been deleted.') });
  }));

  post('deleteLeakFile', withUser((req, res, me) => {
    const l = own(res, req.body.leakId, me);
    if (!l) return;
    if (!l.leakFiles.some(f => f._id === req.body.fileId)) return fail(res, 'This file is not part of the leak.');
    l.leakFiles = l.leakFiles.filter(f => f._id !== req.body.fileId);
    l.leakFilesStatus = filesStatus(l);
    ok(res, { leak: leakJson(l, me), ...fileLinks(req), message: msg('The file has been deleted.') });
  }));

  // The leak with the first page of its comments (newest first); moreComments gives the later pages.
  post('viewLeak', withUser((req, res, me) => {
    const l = live(res, req.body.leak_id);
    if (l) ok(res, { leak: leakJson(l, me), comments: ctx.page(comments(l), 1).map(c => commentJson(c, me)), ...fileLinks(req) });
  }));
  post('moreComments', withUser((req, res, me) => {
    const l = live(res, req.body.leak_id);
    if (l) ok(res, { comments: ctx.page(comments(l), req.body.index).map(c => commentJson(c, me)), ...fileLinks(req) });
  }));

  post('showLeak', withUser((req, res, me) => leakList(req, res, me, 'leaks', ctx.findLeaks(req.body), req.body)));
  post('searchLeak', withUser((req, res, me) => {
    const b = req.body, kw = text(b.keyword).toLowerCase();
    const leakers = store.users.filter(u => u.active && !u.deactivated && kw && u.userFullName.toLowerCase().includes(kw));
    ok(res, { leaks: ctx.findLeaks(b).map(l => leakJson(l, me, b)), leakers: leakers.map(u => ctx.userJson(u)), ...fileLinks(req) });
  }));
  // Top: most liked near the caller. Trending: most likes and comments in the last day near the caller.
  post('topLeaks', withUser((req, res, me) => {
    const list = ctx.findLeaks({ ...req.body, radius: ctx.NEAR }).sort((a, b) => b.likes.length - a.likes.length);
    leakList(req, res, me, 'leaks', list, req.body);
  }));
  post('trendingLeaks', withUser((req, res, me) => {
    const since = Date.now() - 24 * 3600e3, score = l => l.likes.filter(k => k.at > since).length
      + store.comments.filter(c => c.leakId === l._id && Date.parse(c.createdAt) > since).length;
    const list = ctx.findLeaks({ ...req.body, radius: ctx.NEAR }).filter(l => score(l) > 0).sort((a, b) => score(b) - score(a));
    leakList(req, res, me, 'leaks', list, req.body);
  }));
  post('otherLeaks', withUser((req, res, me) => {
    if (!ctx.user(req.body.userId)) return fail(res, 'This user is not available.');
    leakList(req, res, me, 'userLeaks', ctx.findLeaks({ ...req.body, keyword: '', category: '' }, l => l.userId === req.body.userId), req.body);
  }));
  get('userLeaks', withUser((req, res, me) => leakList(req, res, me, 'userLeaks', ctx.findLeaks({}, l => l.userId === me._id))));

  post('commentLeak', withUser((req, res, me) => {
    const l = live(res, req.body.leak_id);
    if (!l) return;
    if (!text(req.body.commentMsg)) return fail(res, 'Please write a comment.');
    const c = { _id: ctx.newId(), leakId: l._id, userId: me._id, commentMsg: text(req.body.commentMsg), likes: [], createdAt: ctx.now() };
    store.comments.push(c);
    ctx.notify(l.userId, me, 'LC', { leakId: l._id });
    ok(res, { comment: commentJson(c, me), commentCount: comments(l).length, message: msg('Your comment has been posted.') });
  }));

  post('likeLeak', withUser((req, res, me) => {
    const l = live(res, req.body.leak_id), on = String(req.body.likeStatus) === 'true';
    if (!l) return;
    const was = l.likes.some(k => k.userId === me._id);
    if (on && !was) l.likes.push({ userId: me._id, at: Date.now() }), ctx.notify(l.userId, me, 'LL', { leakId: l._id });
    if (!on) l.likes = l.likes.filter(k => k.userId !== me._id);
    ok(res, { likeCount: l.likes.length, likeStatus: on, message: msg(on ? 'You liked this leak.' : 'You unliked this leak.') });
  }));

  post('likeCommentLeak', withUser((req, res, me) => {
    const l = live(res, req.body.leak_id), c = l && store.comments.find(x => x._id === req.body.comment_id && x.leakId === l._id);
    if (!l) return;
    if (!c) return fail(res, 'This comment is no longer available.');
    const on = String(req.body.likeStatus) === 'true';
    c.likes = c.likes.filter(id => id !== me._id).concat(on ? [me._id] : []);
    ok(res, { commentLikeCount: c.likes.length, likeStatus: on });
  }));

  post('anchorLeak', withUser((req, res, me) => {
    const l = live(res, req.body.leak_id), name = text(req.body.anchor_name);
    if (!l) return;
    if (l.userId === me._id) return fail(res, "You can't anchor your own leak.");
    if (store.anchors.some(a => a.leakId === l._id && a.userId === me._id)) return fail(res, 'You have already anchored this leak.');
    if (!name) return fail(res, 'Please enter a name for the anchor.');
    const a = { _id: ctx.newId(), userId: me._id, leakId: l._id, name, createdAt: ctx.now() };
    store.anchors.push(a);
    ctx.notify(l.userId, me, 'LA', { leakId: l._id });
    ok(res, { anchor: anchorJson(a, me), message: msg('The leak has been anchored.') });
  }));

  post('editAnchor', withUser((req, res, me) => {
    const a = store.anchors.find(x => x._id === req.body.anchor_id && x.userId === me._id), name = text(req.body.anchor_name);
    if (!a) return fail(res, 'This anchor is not available.');
    if (!name) return fail(res, 'Please enter a name for the anchor.');
    a.name = name;
    ok(res, { anchor: anchorJson(a, me), message: msg('The anchor has been renamed.') });
  }));

  // With anchor_id: that anchor of the caller; without: the caller's anchor on the leak.
  post('deleteAnchor', withUser((req, res, me) => {
    const b = req.body, a = store.anchors.find(x => x.userId === me._id && (b.anchor_id ? x._id === b.anchor_id : x.leakId === b.leak_id));
    if (!a) return fail(res, 'This anchor is not available.');
    ctx.remove(store.anchors, x => x === a);
    ok(res, { message: msg('The anchor has been removed.') });
  }));

  get('showAllAnchors', withUser((req, res, me) =>
    ok(res, { anchors: ctx.page(anchors(() => true), req.query.index).map(a => anchorJson(a, me)), ...fileLinks(req) })));
  get('userAnchors', withUser((req, res, me) =>
    ok(res, { userAnchors: ctx.page(anchors(a => a.userId === me._id), req.query.index).map(a => anchorJson(a, me)), ...fileLinks(req) })));
  post('otherAnchors', withUser((req, res, me) =>
    ok(res, { userAnchors: ctx.page(anchors(a => a.userId === req.body.userId), req.body.index).map(a => anchorJson(a, me)), ...fileLinks(req) })));
  post('showAnchors', withUser((req, res, me) => {
    const b = req.body, kw = text(b.keyword).toLowerCase(), near = new Set(ctx.findLeaks({ ...b, keyword: '' }).map(l => l._id));
    const list = anchors((a, l) => near.has(l._id) && (!kw || `${a.name} ${l.title} ${l.details}`.toLowerCase().includes(kw)));
    ok(res, { anchors: ctx.page(list, b.index).map(a => anchorJson(a, me, b)), ...fileLinks(req) });
  }));

  // contentType "L" leak, "U" user; other types (hubs, promotions) are taken as sent.
  post('reportContent', withUser((req, res, me) => {
    const { contentType, reportedId } = req.body;
    if (!reportedId || (contentType === 'L' && !find(reportedId)) || (contentType === 'U' && !ctx.user(reportedId))) return fail(res, 'This content is not available.');
    if (store.reports.some(r => r.userId === me._id && r.reportedId === reportedId)) return fail(res, 'You have already reported this.');
    store.reports.push({ _id: ctx.newId(), userId: me._id, contentType, reportedId, createdAt: ctx.now() });
    ok(res, { message: 'Thank you. Your report has been sent.' });
  }));

  post('shareLeak', withUser((req, res, me) => {
    const l = live(res, req.body.leak_id);
    if (!l) return;
    l.shares++;
    ok(res, { shareCount: l.shares, message: msg('The leak has been shared.') });
  }));
};
