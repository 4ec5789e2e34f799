/*
 * Fetches readable content for one URL in the background and returns a MobilizeResult to the
 * callback. The article always carries the requested link. Title and content are filled only when
 * the device is connected and Mobilizer succeeds, so null content means offline or failure. Every
 * Throwable is swallowed, and params[0] must hold the URL.
 */
package com.soltato.reader.widget;

import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.model.Article;
import com.soltato.reader.task.AbstractCallbackTask;
import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.util.MobilizedArticle;
import com.soltato.reader.util.Mobilizer;

class MobilizeTask extends AbstractCallbackTask {

	@Override
	protected Object runInBackground(Object[] params) {
		return mobilize((String[]) params);
	}

	public MobilizeTask(TaskCallback callback) {
		super(callback);
	}

	protected MobilizeResult mobilize(String... params) {
		MobilizeResult res = new MobilizeResult();
		res.task = this;
		res.article = new Article();
		res.article.link = params[0];
		if (ConnectivityReceiver.isConnected()) {
			try {
				MobilizedArticle mobilized = Mobilizer.mobilize(params[0]);
				res.article.title = mobilized.title;
				res.article.content = mobilized.content;
				// A zero timestamp makes renderItem leave the date out of the info line.
				res.article.fetchedAt = 0L;
			} catch (Throwable e) {
			}
		}
		return res;
	}
}
