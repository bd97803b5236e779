package com.a.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.a.a.b.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the outside download library, which no registry serves: g_2.a(context).b(url)
 * .b(progressBar).b(progress).b(file).a(callback) fetches the URL over HTTP into the file on a
 * background thread. Progress and the one callback run on the main thread; a cancelled download
 * stops, deletes the partial file and calls neither.
 */
public class g_2 {
	private static final Executor executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String url;
	private ProgressBar progressBar;
	private q progress;
	private File file;
	private FutureTask<File> task;

	public static g_2 a(Context context) {
		return new g_2();
	}

	public g_2 b(String url) {
		this.url = url;
		return this;
	}

	public g_2 b(ProgressBar progressBar) {
		this.progressBar = progressBar;
		return this;
	}

	public g_2 b(q progress) {
		this.progress = progress;
		return this;
	}

	public g_2 b(File file) {
		this.file = file;
		return this;
	}

	public Future<File> a(final f<File> callback) {
		task = new FutureTask<File>(new Callable<File>() {
			public File call() throws Exception {
				try {
					return download();
				} catch (Exception e) {
					file.delete();
					throw e;
				}
			}
		}) {
			@Override
			protected void done() {
				handler.post(new Runnable() {
					public void run() {
						if (isCancelled())
							return;
						try {
							callback.a(null, get());
						} catch (Exception e) {
							callback.a(e instanceof ExecutionException ? (Exception) e.getCause() : e, null);
						}
					}
				});
			}
		};
		executor.execute(task);
		return task;
	}

	private File download() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			long total = connection.getContentLengthLong();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte buffer[] = new byte[8192];
				long downloaded = 0;
				for (int n; (n = in.read(buffer)) != -1;) {
					if (Thread.interrupted())
						throw new InterruptedIOException("cancelled");
					out.write(buffer, 0, n);
					downloaded += n;
					report(downloaded, total);
				}
			} finally {
				out.close();
			}
			return file;
		} finally {
			connection.disconnect();
		}
	}

	private void report(final long downloaded, final long total) {
		handler.post(new Runnable() {
			public void run() {
				if (task.isCancelled())
					return;
				if (total > 0)
					progressBar.setProgress((int) (downloaded * progressBar.getMax() / total));
				progress.a(downloaded, total);
			}
		});
	}
}
