/*
 * Inflates the top-leaks layout for one page. newInstance stores the page number in the arguments
 * bundle, and onCreateView reads it back when arguments are present.
 */
package com.pritefen.leakit.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pritefen.leakit.Model.LeaksModel
import com.pritefen.leakit.R

class TopsLeaksFragment : Fragment() {

    private var mRecyclerView: RecyclerView? = null
    private var myLeaksList: ArrayList<LeaksModel>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tops_leaks, container, false)

        val bundle = this.arguments
        if (bundle != null) {
            // getInt returns 0 when the key is absent.
            val pageNumber = bundle.getInt(PAGE_NUM)
        }


        return view
    }

    companion object {
        val PAGE_NUM = "PAGE_NUM"

        /**
         * The page goes into the arguments bundle, which the framework keeps when it recreates the
         * fragment, unlike constructor parameters.
         */
        fun newInstance(page: Int): TopsLeaksFragment {
            val fragment = TopsLeaksFragment()
            val args = Bundle()
            args.putInt(PAGE_NUM, page)
            fragment.arguments = args
            return fragment
        }
    }
}
