package com.soltato.reader;

import android.app.Activity;
import android.os.AsyncTask;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.TreeNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class TagsLoadTask extends AsyncTask<Void, Integer, ArrayList<TreeNode>> {

    private WeakReference<TagsFragment> fragmentRef;

    public TagsLoadTask(TagsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected ArrayList<TreeNode> doInBackground(Void[] params) {
        return loadTags(params);
    }

    @Override
    protected void onPostExecute(ArrayList<TreeNode> result) {
        // display result
        applyTags(result);
    }

    protected ArrayList<TreeNode> loadTags(Void[] params) {
        ArrayList<TreeNode> items = new ArrayList<>();

        // load from store
        TagsFragment fragment = this.fragmentRef.get();
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                items = ReaderStore.loadSubscriptionList(activity,
                        AppSettings.isHideRead(), Application.getInstance().getConnectionMode());
            }
        }

        return items;
    }

    protected void applyTags(ArrayList<TreeNode> items) {
        TagsFragment fragment = this.fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null) {
            try {
                fragment.updateList(items);
            } catch (Throwable ignored) {
            }
        }
    }

}
