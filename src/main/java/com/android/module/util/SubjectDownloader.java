/*
 * Downloads a course's chapters, outlines or subjects in stages. download() starts a thread that
 * asks dao for the ids to fetch and can clear local data when rebuilding. It then posts the list
 * to handlerlist, which splits it among five DownloadThreads, each taking one contiguous slice.
 * Progress goes to the caller's handler: what 0 gives the total and item name, 1 gives the done
 * count, 2 means nothing needs downloading, and 9 means an error. The counters done and running
 * are guarded by locking this object, and dao's monitor carries pause, resume and stop wake-ups.
 */
package com.android.module.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.common.util.CommonSetting;
import com.android.common.util.TypeConvert;
import com.android.entity.CourseSubjectEntity;
import com.android.ttbaselib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载科目的工具类
 */
public class SubjectDownloader {

	/**
	 * Counts items finished across all threads, including failed ones; compared with totalCount to
	 * find the last item.
	 */
	private int done;
	private int totalCount;
	/**
	 * Number of DownloadThreads that have not yet ended; the one that brings it to zero after a
	 * stop closes the database.
	 */
	private int running;
	private Context context;
	private boolean rebuild;
	private boolean isStop;
	private boolean isPause;
	private ClientDataExchange dao = new ClientDataExchange();
	/**
	 * Written by download() before its thread starts, then read by the DownloadThreads.
	 */
	private int courseId, courseType;
	private String lastUpdateDate;
	private Handler handler;

	public SubjectDownloader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built this downloader and moves the fetched list off the loader thread.
	 */
	private Handler handlerlist = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Passes an error text on to the caller's handler under the same code 9.
			case 9:
				Message msg1 = new Message();
				msg1.what = 9;
				msg1.getData().putString("error",
						msg.getData().getString("error"));
				handler.sendMessage(msg1);
				break;
			case 0:
				final int threadCount = 5;
				isStop = false;
				boolean hadDownloadTask = false;
				int downloadObject = msg.getData().getInt("downloadobject");
				lastUpdateDate = msg.getData().getString("updatedate");
				ArrayList lstDownload = msg.getData().getParcelableArrayList(
						"list");

				String itemName = "";
				// Picks the progress label from downloadObject: 0 chapters, 1 outlines, 2 subjects
				// (a subject-list label when DownloadSubjectType is not 0), and 11 subject
				// content. Any other value leaves the label empty.
				if (downloadObject == 0) {
					itemName = context
							.getResources().getString(
									R.string.base_downloadchapter);
				} else if (downloadObject == 1) {
					itemName = context
							.getResources().getString(
									R.string.base_downloadoutline);
				} else if (downloadObject == 2) {
					if (CommonSetting.DownloadSubjectType == 0) {
						itemName = context
								.getResources().getString(
										R.string.base_downloadsubject);
					} else {
						itemName = context
								.getResources().getString(
										R.string.base_downloadsubjectlist);
					}
				} else if (downloadObject == 11) {
					itemName = context.getResources().getString(
							R.string.base_downloadsubjectcontent);
				}
				done = 0;
				if (lstDownload != null && lstDownload.size() > 0) {
					totalCount = lstDownload.size();
					if (totalCount > 0) {
						Message msgcount = new Message();
						msgcount.what = 0;
						msgcount.getData().putInt("totalcount", totalCount);
						msgcount.getData().putString("itemname", itemName);
						handler.sendMessage(msgcount);
						hadDownloadTask = true;
						// 每个线程负责下载的条数
						int partLen = (totalCount + threadCount - 1) / threadCount;
						// A single database connection is shared by all five threads and closed
						// later by a DownloadThread, not here.
						dao.OpenDataBase();
						// Passed empty, so the already-downloaded check in each DownloadThread is
						// skipped and every listed item is fetched.
						String localUpdateDate = "";
						if (!rebuild) {
							dao.CheckCourseHadExceptionDownload(
									courseId, downloadObject);
						}

						// Set before any thread starts, so an early finishing thread cannot bring
						// the counter to zero while others are still being created.
						running = threadCount;
						for (int i = 0; i < threadCount; i++) {
							new DownloadThread(lstDownload, downloadObject,
									localUpdateDate, partLen, i).start();
						}
					}
				}
				// A missing or empty list is reported as a progress message with total 0.
				if (!hadDownloadTask) {
					Message msgnull = new Message();
					msgnull.what = 1;
					msgnull.getData().putInt("totalcount", 0);
					msgnull.getData().putString("itemname", itemName);
					handler.sendMessage(msgnull);
				}
				break;
			}
		}

	};

	public boolean CheckHadDownloadLog(int courseId, int courseType) {
		return dao.CheckHadDownloadLog(courseId, courseType);
	}

	private void LoadListOfNeedDownload(int courseId, int courseType,
			String district, boolean rebuild, int downloadObject,
			String filterOfSubject) {
		try {
			boolean hadDownloadItem = false;
			// A rebuild or downloadObject 11 skips the log lookup; hadDownloadItem then stays
			// false, so the loaders are told to return the full list.
			if (!rebuild && downloadObject != 11) {
				hadDownloadItem = dao.CheckHadDownloadLog(courseId,
						downloadObject);
			}
			// The loaders fill this with an update date. It travels as "updatedate" to handlerlist
			// and is saved against the course only after every item has finished. The loader for
			// 11 does not receive it, so it stays empty there.
			StringBuilder sblastdatestr = new StringBuilder();
			ArrayList lstDownload = null;
			if (downloadObject == 0) {
				lstDownload = dao.LoadCourseChapterIdNeedDownload(courseId,
						courseType, district, rebuild || !hadDownloadItem,
						sblastdatestr);
			} else if (downloadObject == 1) {
				lstDownload = dao.LoadCourseOutlineIdNeedDownload(courseId,
						courseType, district, rebuild || !hadDownloadItem,
						sblastdatestr);
			} else if (downloadObject == 2) {
				lstDownload = dao.LoadCourseSubjectIdNeedDownload(courseId,
						courseType, district, rebuild || !hadDownloadItem,
						sblastdatestr,
						!(CommonSetting.DownloadSubjectType == 0));
			} else if (downloadObject == 11) {
				lstDownload = dao.LoadCourseSubjectIdNeedDownload(courseId,
						courseType, filterOfSubject);
			}

			// On rebuild, local data for the listed ids is cleared before anything is fetched.
			// Both subject branches clear in the same way.
			if (rebuild) {
				if (downloadObject == 0) {
					dao.ClearLocalExceptionChapter(courseId, lstDownload);
				} else if (downloadObject == 1) {
					dao.ClearLocalExceptionOutline(courseId, lstDownload);
				} else if (downloadObject == 2) {
					if (CommonSetting.DownloadSubjectType == 0) {
						dao.ClearLocalExceptionSubject(courseId, lstDownload);
					} else {
						// 每次下载题库的关系索引时，必须都要清空关系索引表
						dao.ClearLocalExceptionSubject(courseId, lstDownload);
					}
				}
			}
			if (lstDownload != null && lstDownload.size() > 0) {
				Message msg = new Message();
				msg.what = 0;
				msg.getData().putInt("downloadobject", downloadObject);
				msg.getData().putParcelableArrayList("list", lstDownload);
				msg.getData().putString("updatedate", sblastdatestr.toString());
				handlerlist.sendMessage(msg);
			} else {
				// download clamps negative course types to 0, so this runs only for course type 0.
				// It stamps the change date with the server's current date before reporting what
				// 2.
				if (courseType <= 0) {
					String datenow = dao.GetDateNow();
					if (downloadObject == 0) {
						dao.UpdateCourseChapterChangeDate(courseId, datenow);
					} else if (downloadObject == 1) {
						dao.UpdateCourseOutlineChangeDate(courseId, datenow);
					} else if (downloadObject == 2) {
						dao.UpdateCourseSubjectChangeDate(courseId, datenow);
					}
				}
				Message msgnull = new Message();
				msgnull.what = 2;
				handler.sendMessage(msgnull);
			}
		} catch (Exception x) {
			// Any failure while loading the list reaches the caller as what 9 with the exception
			// message.
			x.printStackTrace();
			Message msg = new Message();
			msg.what = 9;
			msg.getData().putString("error", x.getMessage());
			handler.sendMessage(msg);
		}
	}

	public void download(int courseId, int courseType, String district,
			boolean rebuild, int downloadObject, String filterOfSubject)
			throws Exception {
		if (courseType < 0) {
			courseType = 0;
		}
		// A final copy of the clamped value, so the anonymous Runnable can capture it.
		final int _courseType = courseType;
		this.courseId = courseId;
		this.courseType = courseType;
		this.rebuild = rebuild;
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoadListOfNeedDownload(courseId, _courseType, district,
						rebuild, downloadObject, filterOfSubject);
			}
		}).start();
	}

	/**
	 * Threads check isStop before each item, so an item already in progress finishes first.
	 * notifyAll on dao releases any thread waiting in a pause.
	 */
	public void Stop() {
		isStop = true;
		// Wakes paused threads, so they end too.
		synchronized (dao) {
			dao.notifyAll();
		}
	}

	public void pause() {
		// Has no effect once stopped or when already paused.
		if (!(isStop || isPause)) {
			isPause = true;
		}
	}

	public void resume() {
		// Same as isPause && !isStop, so resume does nothing after a stop or when not paused.
		if (!(isStop || !isPause)) {
			isPause = false;
			synchronized (dao) {
				dao.notifyAll();
			}
		}
	}

	private final class DownloadThread extends Thread {
		private ArrayList lstDownload;
		private int downloadObject;
		private int partLen;
		private int threadIndex;
		private String localUpdateDate;

		public DownloadThread(ArrayList lstDownload, int downloadObject,
				String localUpdateDate, int partLen, int threadIndex) {
			this.lstDownload = lstDownload;
			this.downloadObject = downloadObject;
			this.localUpdateDate = localUpdateDate;
			this.partLen = partLen;
			this.threadIndex = threadIndex;
		}

		public void run() {
			// For example, thread 4 with partLen 3 and 12 items gets start 12 and end 14, clipped
			// to 11, so its loop never runs.
			int start = (threadIndex) * partLen;
			int end = (threadIndex + 1) * partLen - 1;
			if (end >= lstDownload.size()) {
				end = lstDownload.size() - 1;
			}
			// Collects ids per thread so subjects are fetched in batches instead of one request
			// each.
			ArrayList lstWaiting = new ArrayList();
			try {
				for (int i = start; i <= end; i++) {
					if (isStop) {
						break;
					}
					// Checked between items, so the item in progress finishes before the thread
					// waits. Checked again under the lock, so a resume just before the wait is not
					// missed.
					if (isPause) {
						synchronized (dao) {
							try {
								while (isPause && !isStop)
									dao.wait();
							} catch (InterruptedException e) {
								// An interrupt while paused closes the shared database, stops
								// every thread, and reports what 9 with done set to 9, unless a
								// stop was already under way.
								dao.CloseDataBase();
								e.printStackTrace();
								if (!isStop) {
									Stop();
									Message msgerr = new Message();
									msgerr.what = 9;
									msgerr.getData().putInt("done", 9);
									handler.sendMessage(msgerr);
								}
							}
						}
					}
					int count;
					try {
						// In subject-list mode the list holds CourseSubjectEntity objects, each
						// fetched on its own with its chapter, index, type and score. In every
						// other mode the entries are ids parsed from their string form.
						if (downloadObject == 2
								&& CommonSetting.DownloadSubjectType == 1) {
							CourseSubjectEntity subjectItem = (CourseSubjectEntity) lstDownload
									.get(i);
							dao.DownloadCourseSubjectSimple(courseId,
									subjectItem.getSubjectid(),
									subjectItem.getChapterid(),
									subjectItem.getIndex(),
									subjectItem.getSubjecttype(),
									subjectItem.getScore());
						} else {
							Integer downloadid = TypeConvert
									.ToInt(lstDownload.get(i).toString());
							boolean needdownload = true;
							if (downloadObject != 11
									&& localUpdateDate.length() > 0) {
								if (dao.CheckCourseItemHadDownloaded(
										downloadid, localUpdateDate,
										downloadObject)) {
									needdownload = false;
								}
								Log.d("download" + String.valueOf(downloadObject),
										"日期:" + localUpdateDate);
							}
							if (needdownload) {
								if (downloadObject == 0) {
									dao.DownloadCourseChapter(downloadid);
								} else if (downloadObject == 1) {
									dao.DownloadCourseOutline(downloadid);
									Log.d("downloadoutline",
											String.valueOf(downloadid));
								} else if (downloadObject == 2) {
									lstWaiting.add(downloadid);
									// 多条获取试题
									if (lstWaiting.size() >= 25 || i >= end) {
										List<Integer> lstSubject = new ArrayList();
										lstSubject.addAll(lstWaiting);
										lstWaiting.clear();
										Log.d("downloadsubject",
												String.valueOf(lstSubject.get(0))
														+ "/共"
														+ String.valueOf(lstSubject.size()));
										dao.DownloadCourseSubject(courseId,
												lstSubject);
									}
								} else if (downloadObject == 11) {
									lstWaiting.add(downloadid);
									// Content downloads use smaller batches of 10, flushed the
									// same way at the slice end.
									if (lstWaiting.size() >= 10 || i >= end) {
										List<Integer> lstSubject = new ArrayList();
										lstSubject.addAll(lstWaiting);
										lstWaiting.clear();
										dao.DownloadCourseSubject(courseId,
												lstSubject);
									}
								}
							}
						}
					} finally {
						// Runs in finally, so a failed item is still counted before its exception
						// reaches the outer catch. It shares this lock with the running counter.
						synchronized (SubjectDownloader.this) {
							count = ++done;
						}
					}
					// Only the thread whose increment reaches totalCount saves the update date and
					// closes the database. Code 11 saves no date.
					if (count >= totalCount) {
						if (downloadObject == 0) {
							dao.UpdateCourseChapterChangeDate(courseId,
									lastUpdateDate);
						} else if (downloadObject == 1) {
							dao.UpdateCourseOutlineChangeDate(courseId,
									lastUpdateDate);
						} else if (downloadObject == 2) {
							dao.UpdateCourseSubjectChangeDate(courseId,
									lastUpdateDate);
						}
						dao.CloseDataBase();
					}
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putInt("done", count);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// The first thread to fail while no stop is set closes the database, calls Stop to
				// halt the others, and reports what 9.
				dao.CloseDataBase();
				e.printStackTrace();
				if (!isStop) {
					Stop();
					Message msgerr = new Message();
					msgerr.what = 9;
					msgerr.getData().putInt("done", 9);
					handler.sendMessage(msgerr);
				}
			}
			// The last thread to end a stopped download closes the database that handlerlist
			// opened.
			synchronized (SubjectDownloader.this) {
				// Only the last thread to end closes the database after a stop, so no other thread
				// is still using it.
				if (--running == 0 && isStop) {
					dao.CloseDataBase();
				}
			}
		}

	}
}
