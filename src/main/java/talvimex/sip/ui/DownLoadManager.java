/*
 * Decides whether an UpdateInfo describes a newer release than the installed one, offers it, and
 * downloads the APK to external storage on a worker thread while a horizontal progress dialog
 * shows, then hands the file to the system installer. Outcomes travel as message codes to handler,
 * which also dismisses any open ActivityMoreSettings dialog first. Because the Handler is built
 * without a Looper, the thread that constructs the manager must have one, and results are handled
 * there. Separate static helpers save and load PNG images in the app's external-storage folder.
 */
package talvimex.sip.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import talvimex.dingdang.R;
import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;

public class DownLoadManager {
	/**
	 * Replaced by check. getFileFromServer and showUpdataDialog read its name, URL and
	 * description.
	 */
	private UpdateInfo info = null;
	private Context context;

	/**
	 * Values for Message.what, dispatched by handler.
	 */
	public static final int UPDATA_CLIENT = 0;
	public static final int GET_UNDATAINFO_ERROR = 1;
	public static final int DOWNLOAD_ERROR = 2;
	public static final int DOWNLOAD_FINISH = 3;
	public static final int NO_NEED_UPDATE = 4;
	/**
	 * Gates only the "no update" dialog; error and success toasts show regardless.
	 */
	private boolean bShowDialog = true;

	public DownLoadManager(Context context, UpdateInfo info, boolean bShow) {
		this.context = context;
		this.info = info;
		this.bShowDialog = bShow;
	}

	/**
	 * Created on the constructing thread's Looper. Messages sent from the download thread are
	 * therefore processed on that thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ActivityMoreSettings.getInstance() != null && ActivityMoreSettings.getInstance().dialog != null) {
				ActivityMoreSettings.getInstance().dialog.dismiss();
			}
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(context,
						context.getString(R.string.get_update_info_fail),
						Toast.LENGTH_LONG).show();
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(context,
						context.getString(R.string.download_update_apk_fail),
						Toast.LENGTH_LONG).show();
				break;
			case DOWNLOAD_FINISH:
				Toast.makeText(context,
						context.getString(R.string.download_update_apk_success),
						Toast.LENGTH_LONG).show();
				break;
			case NO_NEED_UPDATE:
				if (bShowDialog) {
					TalvimexDialog dialog = new TalvimexDialog(context,
							null,
							context.getString(R.string.update_version_title),
							context.getString(R.string.download_no_update),
							true, false, false);
					dialog.show();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Shows the reply of the update service: the update offer, or "no update" when its info is
	 * null.
	 */
	public static void showUpdateResult(Context context, Intent intent) {
		// Any failure, such as a wrong extra type, is printed and swallowed. The caller gets no
		// signal.
		try {
			UpdateInfo info = (UpdateInfo) intent.getSerializableExtra(ConstValues.DATA_UPDATEINFO);
			// Defaults to showing the result dialog when the extra is absent.
			boolean bShowDialog = intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);

			if (ActivityMoreSettings.getInstance() != null && ActivityMoreSettings.getInstance().dialog != null) {
				ActivityMoreSettings.getInstance().dialog.dismiss();
			}

			// A null info shows the "no update" dialog directly, with a warning title. check(null)
			// instead goes through the handler and uses the update-version title.
			if (info == null) {
				if (bShowDialog) {
					new TalvimexDialog(context, null, context.getString(R.string.title_warning), context.getString(R.string.download_no_update), true, false, false).show();
				}
			} else {
				DownLoadManager dm = new DownLoadManager(context, info, bShowDialog);
				dm.check(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Results are posted, not shown inline, so the offer or "no update" dialog appears only after
	 * check returns and the Looper runs. Only a remote version newer than the local one leads to
	 * UPDATA_CLIENT.
	 */
	public void check(final UpdateInfo aInfo) {
		if (aInfo == null) {
			Message msg = new Message();
			msg.what = NO_NEED_UPDATE;
			handler.sendMessage(msg);
		}else {
			info = aInfo;
			if (compareVersion(info.getVersion(), MyApplication
					.getInstance().getVersionName())) {
				// Turns a literal backslash-n in the server text into a real line break. For
				// example, "Fix A\nFix B" written with a literal backslash becomes two lines,
				// which are then prefixed with the formatted local and remote versions.
				info.setDescription(info.getDescription().replace("\\n",
						"\n"));
				info.setDescription(context.getString(
						R.string.update_description,
						MyApplication.getInstance().getVersionName(),
						info.getVersion())
						+ "\n" + info.getDescription());
				Message msg = new Message();
				msg.what = UPDATA_CLIENT;
				handler.sendMessage(msg);
			} else {
					Message msg = new Message();
					msg.what = NO_NEED_UPDATE;
					handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Requires mounted external storage. It writes to the storage root under info.getName(),
	 * overwriting any file of that name. When storage is not mounted it shows a warning and
	 * returns null.
	 */
	private File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			// getContentLength is -1 when the server sends no length, so the bar's maximum is only
			// meaningful with a known size.
			pd.setMax(conn.getContentLength());
			File file = new File(Environment.getExternalStorageDirectory(),
					info.getName());
			// All three streams close even when reading throws, but a partially written file is
			// left on disk.
			try (InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is)) {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// total is cumulative. For example, reads of 1024, 1024 and 500 bytes set the
				// progress to 1024, 2048 and then 2548.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			}
			return file;
		} else {
			// This runs on the download thread, so the dialog is shown from the main one.
			handler.post(new Runnable() {
				public void run() {
					new TalvimexDialog(context,
							null,
							context.getString(R.string.title_warning),
							context.getString(R.string.text_update_sdcard_not_mounted),
							true, false, false).show();
				}
			});
		}
		return null;
	}

	/**
	 * ACTION_VIEW with the APK MIME type asks the system to open the file with the package
	 * installer. It is called from the worker thread.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	// Returns true when the remote version is newer than the local one
	private boolean compareVersion(String sRemote, String sLocal) {
		// Compares at most three dot-separated numeric parts and returns true only if the remote
		// version is newer. For example, "1.2.3" against "1.2.2": the first parts are 1 and 1, the
		// second parts 2 and 2, the third parts 3 and 2, so the result is true. "1.2.1" against
		// "1.2" is also true, because the remote has an extra part.
		int iDot1, iDot2;
		int iRemoteV1, iRemoteV2, iRemoteV3, iRemoteV4;
		int iLocalV1, iLocalV2, iLocalV3, iLocalV4;
		boolean isLess = false;

		iDot1 = sRemote.indexOf(".");
		iDot2 = sLocal.indexOf(".");
		try {
			// A version with no dot on either side, such as "2", is never reported as newer.
			if (iDot1 < 0 || iDot2 < 0) {
				return isLess;
			}

			iRemoteV1 = Integer.parseInt(sRemote.substring(0, iDot1));
			iLocalV1 = Integer.parseInt(sLocal.substring(0, iDot2));

			sRemote = sRemote.substring(iDot1 + 1);
			sLocal = sLocal.substring(iDot2 + 1);

			if (iRemoteV1 > iLocalV1) {
				isLess = true;
				return isLess;
			} else if (iRemoteV1 < iLocalV1) {
				return isLess;
			} else {
				iDot1 = sRemote.indexOf(".");
				iDot2 = sLocal.indexOf(".");

				// At least one side has only two parts. The second parts decide, and when they are
				// equal the remote is newer only if it still has a further part. For example,
				// "1.3" against "1.2.5" compares 3 with 2 and returns true.
				if (iDot1 < 0 || iDot2 < 0) {
					int iDot = iDot1 < 0 ? iDot1 : iDot2;

					iRemoteV2 = Integer
							.parseInt(iDot1 < 0 ? sRemote : sRemote.substring(
									0, iDot1));
					iLocalV2 = Integer.parseInt(iDot2 < 0 ? sLocal : sLocal
							.substring(0, iDot2));

					sRemote = sRemote.substring(iDot + 1);
					sLocal = sLocal.substring(iDot + 1);

					if (iRemoteV2 > iLocalV2) {
						isLess = true;
						return isLess;
					} else if (iRemoteV2 < iLocalV2) {
						return isLess;
					} else {
						// equal so far: newer only if the remote version has more parts
						if (iDot1 >= 0) {
							isLess = true;
							return isLess;
						} else {
							return isLess;
						}
					}
				} // end equal

				iRemoteV2 = Integer.parseInt(sRemote.substring(0, iDot1));
				iLocalV2 = Integer.parseInt(sLocal.substring(0, iDot2));

				sRemote = sRemote.substring(iDot1 + 1);
				sLocal = sLocal.substring(iDot2 + 1);

				if (iRemoteV2 > iLocalV2) {
					isLess = true;
					return isLess;
				} else if (iRemoteV2 < iLocalV2) {
					return isLess;
				} else {
					iDot1 = sRemote.indexOf(".");
					iDot2 = sLocal.indexOf(".");

					if (iDot1 < 0 || iDot2 < 0) {
						int iDot = iDot1 < 0 ? iDot1 : iDot2;

						iRemoteV3 = Integer.parseInt(iDot1 < 0 ? sRemote
								: sRemote.substring(0, iDot1));
						iLocalV3 = Integer.parseInt(iDot2 < 0 ? sLocal
								: sLocal.substring(0, iDot2));

						sRemote = sRemote.substring(iDot + 1);
						sLocal = sLocal.substring(iDot + 1);

						if (iRemoteV3 > iLocalV3) {
							return true;
						} else if (iRemoteV3 < iLocalV3) {
							return false;
						} else {
							return false;
						}
					} // end equal
					else {
						// TODO further version
						return false;
					}
				} // end else
			} // end equal
		} catch (Exception e) {
			// Non-numeric parts, such as "1.2beta", make parseInt throw, so the version is treated
			// as not newer.
			return false;
		}
	}

	/**
	 * Yes starts the download and No does nothing. The button labels are set to yes/no after the
	 * dialog is shown.
	 */
	protected void showUpdataDialog() {
		TalvimexDialog dialog = new TalvimexDialog(context,
				new TalvimexDialog.TalvimexDialogListener() {
					public void onOkClick() {
						downLoadApk(context);
					}

					public void onCancelClick() {
					}
				}, context.getString(R.string.update_version_title),
				info.getDescription(), true, false);
		dialog.show();
		dialog.setOKString(R.string.yes);
		dialog.setCancelString(R.string.no);
	}

	/**
	 * 下载apk文件
	 */
	private void downLoadApk(Context c) {
		// Created and shown on the calling thread. The worker thread then updates its progress and
		// dismisses it.
		final ProgressDialog pd = new ProgressDialog(c);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(c.getText(R.string.text_update_downloading));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread() {
			public void run() {
				try {
					File file = getFileFromServer(info.getUrl(), pd);
					// Waits three seconds after the download, with the progress dialog still open,
					// before launching the installer.
					sleep(3000);
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWNLOAD_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					pd.dismiss(); // 结束掉进度条对话框
				}
			}
		}.start();
	}

	/**
	 * mkdir creates only the last folder level, so the external storage root must already exist.
	 * The bitmap is written as <name>.png, replacing any existing file. PNG is lossless, so the
	 * quality argument of 100 does not change the output. I/O errors are printed and ignored.
	 */
	public static void saveBmpFile(Bitmap bm, String sFileName) {
		File f = new File(String.format("%s/%s/",
				Environment.getExternalStorageDirectory(),
				MyConfig.getSDCardFolder()));
		if (!f.exists()) {
			f.mkdir();
		}
		File file = new File(String.format("%s/%s/%s.png",
				Environment.getExternalStorageDirectory(),
				MyConfig.getSDCardFolder(), sFileName));
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The target file is created before the connection opens, so it exists, possibly empty, even
	 * if the download fails. The downloaded image is decoded and re-encoded as PNG rather than
	 * copied byte for byte.
	 */
	public static void saveBmpFile(String strUrl, String sFileName) {
		File f = new File(String.format("%s/%s/",
				Environment.getExternalStorageDirectory(),
				MyConfig.getSDCardFolder()));
		if (!f.exists()) {
			f.mkdir();
		}
		File file = new File(String.format("%s/%s/%s.png",
				Environment.getExternalStorageDirectory(),
				MyConfig.getSDCardFolder(), sFileName));
		try {
			file.createNewFile();
			URL url = new URL(strUrl);
			// open the HttpURLConnection
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// Read the picture
			try (FileOutputStream fOut = new FileOutputStream(file);
					InputStream inputStream = conn.getInputStream()) {
				// Change the InputStream to Bitmap
				Bitmap bm = BitmapFactory.decodeStream(inputStream);
				bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the same <folder>/<name>.png path the save methods write. BitmapFactory.decodeFile
	 * returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap getBmpFile(String sFileName) {
		Bitmap bitMap = BitmapFactory.decodeFile(String.format("%s/%s/%s.png",
				Environment.getExternalStorageDirectory(),
				MyConfig.getSDCardFolder(), sFileName));
		return bitMap;
	}
}
