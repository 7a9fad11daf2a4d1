package com.dravivia.cloud;

import android.os.Handler;

import com.pelvevan.vpai.gallery.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files for sharing. The upload service answers with the web address of the shared file;
 * the result goes to the handler as message 279 with that address, or "0" on failure.
 */
public class NetWorkUtils {
	public static final int MSG_UPLOAD_FINISH = 279;

	/**
	 * Uploads each file; the reply holds their addresses, one a line, or "0" if one failed.
	 * The caller clears its selection list right after the call, so the files are taken at once.
	 */
	public static void uploadFiles(List<FileInfo> selection, final Handler handler) {
		// Copied before the thread starts, because the worker reads the list later.
		final List<FileInfo> list = new ArrayList<>(selection);
		new Thread() {
			public void run() {
				// The server is a setting (system property vpai.vendor.server), by default the share host.
				String uploadUrl = System.getProperty("vpai.vendor.server", "http://share.example") + "/vr/upload.php";
				StringBuilder urls = new StringBuilder();
				for (FileInfo info : list) {
					File file = new File(info.getFullPath());
					String url = upload(uploadUrl, file, file.getName());
					// The first failed upload ends the run: later files are not sent and the
					// addresses gathered so far are dropped.
					if (url == null) {
						handler.obtainMessage(MSG_UPLOAD_FINISH, "0").sendToTarget();
						return;
					}
					// Addresses are joined with newlines and no trailing one, e.g. two files give
					// "a\nb".
					if (urls.length() > 0) {
						urls.append('\n');
					}
					urls.append(url);
				}
				// An empty selection also reports "0", the same message as a failure.
				handler.obtainMessage(MSG_UPLOAD_FINISH, urls.length() > 0 ? urls.toString() : "0").sendToTarget();
			}
		}.start();
	}

	public static void getFileRequest(final String url, final File file, final String name, final Handler handler) {
		new Thread() {
			public void run() {
				// One file, with the server address and part name given by the caller.
				String webUrl = upload(url, file, name);
				handler.obtainMessage(MSG_UPLOAD_FINISH, webUrl == null ? "0" : webUrl).sendToTarget();
			}
		}.start();
	}

	/** Posts the file as the multipart part "file"; the reply body is the web address. */
	private static String upload(String url, File file, String name) {
		try {
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("file", name,
							RequestBody.create(MediaType.parse("application/octet-stream"), file))
					.build();
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute();
			String text = response.body() != null ? response.body().string().trim() : "";
			// A non-2xx status, an empty body or the literal "0" all count as failure, so "0"
			// never reaches the handler as an address.
			if (!response.isSuccessful() || text.isEmpty() || "0".equals(text)) {
				return null;
			}
			return text;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
