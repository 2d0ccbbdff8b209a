/*
 * Shows a horizontal gallery of columnist images above a list of that columnist's comment items,
 * loaded from the network for whichever gallery entry is chosen. Every request goes through
 * getData with a key of the form "CODE|topic": it hides the list, cancels the earlier fetch and
 * submits a new one to a single-thread executor. That task downloads url plus CODE and formats the
 * result with the topic. The task posts MES_READY to mHandler only if author_topic still equals
 * its key, and processData then reveals the list 300 ms later. The launching intent, a tap or a
 * settled swipe each start a request, and currentId, author_topic and listItem are shared between
 * the main thread and the background threads.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.comment.CommentFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/***
 * 主編語錄
 * 
 *
 */
public class CommentPersonal extends Activity {

	/**
	 * Key of the most recent request; getData sets it before submitting, and each task compares
	 * its own key against it to tell whether a newer request has replaced it.
	 */
	public String author_topic = "";
	/**
	 * Index-aligned with authors, both holding 20 entries, so gallery position i requests
	 * authors[i].
	 */
	private Integer[] mImageIds = { R.drawable.columnist01,
			R.drawable.iphone3_taodong_icon, R.drawable.iphone3_benny_icon,
			R.drawable.iphone3_benny_w_icon, R.drawable.iphone3_david_icon,
			R.drawable.iphone3_dennislaw_icon, R.drawable.iphone3_majun_icon,
			R.drawable.iphone3_ronald_icon, R.drawable.iphone3_sjkwok_icon,
			R.drawable.iphone3_markto_icon, R.drawable.iphone3_wslai_icon,
			R.drawable.iphone3_simonlam_icon, R.drawable.iphone3_conita_icon,
			R.drawable.iphone3_kenny_icon, R.drawable.iphone3_mandy_icon,
			R.drawable.iphone3_mcsun_icon, R.drawable.iphone3_wlchan_icon,
			R.drawable.iphone3_qqzheng_icon, R.drawable.iphone3_mwcheung_icon,
			R.drawable.iphone3_ymwong_icon };
	String[] authors;// author|topic
	Gallery comment_gallery;
	ListView comment_listview;
	CommentFormatter formatter;
	/**
	 * Rows from the formatter, each a map read by the keys "newsid", "time" and "hl"; assigned on
	 * the executor thread and read on the main thread.
	 */
	ArrayList<HashMap<String, String>> listItem;
	Handler mHandler;
	Runnable dataTask;
	LinearLayout fullscreen_loading_style;
	final int MES_REQUESTDATA = 123;// 请求数据
	final int MES_READY = 1;// 数据已经准备好，添加页面元素
	/**
	 * Last gallery position reported by the selection listener; the swipe-watching thread polls it
	 * to decide when scrolling has stopped.
	 */
	int currentId;
	Thread myThread;
	/**
	 * Set once a touch moves more than 10 pixels from its ACTION_DOWN x, so a plain tap never
	 * starts the swipe watcher.
	 */
	boolean hasMoved;
	String url;// 請求第一層數據的url
	float xindex;
	Runnable getDataDelayed;
	/**
	 * A single thread, so fetches never run at the same time; a new task starts only after the
	 * previous one has left the thread.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();;
	Future<?> future;
	Semaphore semaphore = new Semaphore(0);
	/**
	 * Starts at 0 and gets one permit each time a submitted task begins running, so getData can
	 * take the previous task's permit, if it has started, before cancelling it.
	 */
	Semaphore run_Semaphore = new Semaphore(0);
	/**
	 * Row count copied from listItem when the adapter is installed; MyListAdapter reports this
	 * value instead of the live list size.
	 */
	int feichangzhifandesize;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_personal);
		//初始化作者数据
		this.initAuthors();
		// 得到跳转时的参数
		String author1 = this.getIntent().getStringExtra("author");

		String hl = this.getIntent().getStringExtra("hl");

		// getTopic returns the first authors topic found inside the headline, or "" if none;
		// appending it gives author1 the same CODE|topic form as the authors entries so
		// findPosition can match it.
		String authortopic = this.getTopic(hl);

		author1 = author1 + ("|" + authortopic);

		this.comment_gallery = (Gallery) this.findViewById(R.id.comment_gallery);

		this.comment_listview = (ListView) this.findViewById(R.id.comment_listview);

		this.fullscreen_loading_style = (LinearLayout) this.findViewById(R.id.fullscreen_loading_style);


		ImageAdapter adapter = new ImageAdapter(this, this.mImageIds);
		adapter.createReflectedImages();// 创建图片的倒影效果

		this.comment_gallery.setAdapter(adapter);
		this.hasMoved = false;
		feichangzhifandesize = 0;
		this.xindex = 0;
		this.formatter = new CommentFormatter();
		this.url = this.getResources().getString(R.string.comment_personal);
		// Selection only records the position; the request waits for the touch listener, so a
		// fling does not fetch for every item it passes.
		this.comment_gallery
				.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 记录当前的ID
						CommentPersonal.this.currentId = position;
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// 监听其触摸屏事件
		this.comment_gallery.setOnTouchListener(new Gallery.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					CommentPersonal.this.xindex = arg1.getX();
				}

				// Distance is measured from the ACTION_DOWN x: a down at 100 and a move to 112
				// passes the threshold, a move to 108 does not.
				if (arg1.getAction() == MotionEvent.ACTION_MOVE
						&& Math.abs(arg1.getX()
								- CommentPersonal.this.xindex) > 10) {
					CommentPersonal.this.hasMoved = true;
				}

				// 监听松手的动作
				if (arg1.getAction() == MotionEvent.ACTION_UP
						&& CommentPersonal.this.hasMoved) {
					// Only one watcher runs at a time; releasing while one is alive leaves that
					// watcher polling.
					if (CommentPersonal.this.myThread == null
							|| !CommentPersonal.this.myThread.isAlive()) {
						CommentPersonal.this.myThread = new Thread() {
							@Override
							public void run() {
								super.run();
								// 选中项停止变化500毫秒后才请求数据
								while (true) {
									// Compares the position before and after a 500 ms sleep: if
									// the gallery goes 4, 5, 6 and stays at 6, the first pass
									// reading 6 twice sends MES_REQUESTDATA, whose handler fetches
									// authors[currentId]. An interrupt is printed and the loop
									// tries again.
									int id = CommentPersonal.this.currentId;
									try {
										this.sleep(500);
										if (id == CommentPersonal.this.currentId) {

											Log.e("fwefwefwef", "fewfwefew");
											CommentPersonal.this.mHandler
													.sendEmptyMessage(CommentPersonal.this.MES_REQUESTDATA);
											break;
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}
						};
						CommentPersonal.this.myThread.start();
					}

					CommentPersonal.this.hasMoved = false;
				}

				// Returning false leaves the touch to the Gallery, so its own scrolling and
				// flinging still work.
				return false;
			}
		});
		this.comment_gallery
				.setOnItemClickListener(new Gallery.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap requests at once, without the 500 ms wait.
						CommentPersonal.this.getData(CommentPersonal.this.authors[position]);
					}
				});
		
		// Runs on the main thread; MES_REQUESTDATA comes from the swipe watcher and MES_READY from
		// the fetch task, so getData and processData touch views only here.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MES_REQUESTDATA:
					getData(authors[currentId]);
					break;
				case MES_READY:
					processData();
					break;
				}
			}
		};


		// findPosition falls back to 0 when author1 matches no entry, for example when the topic
		// came back as "". getData still fetches author1 itself, so the gallery position and the
		// loaded list can differ in that case.
		this.comment_gallery.setSelection(findPosition(author1), true);
		this.getData(author1);

		this.comment_listview
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// The tapped row's newsid and time, plus the current gallery position, go
						// to the parent NewsCommMain, which swaps in the content view.
						Intent intent = new Intent(CommentPersonal.this,
								CommentContent.class);
						intent.putExtra("newsid", CommentPersonal.this.listItem
								.get(arg2).get("newsid"));
						intent.putExtra("timestamp", CommentPersonal.this.listItem
								.get(arg2).get("time"));
						intent.putExtra("itemid",
								CommentPersonal.this.comment_gallery.getSelectedItemPosition());
						((NewsCommMain) getParent()).changeContent(
								"CommentContent", intent);
					}

				});

		((NewsCommMain) this.getParent()).newsContent_returnbutton1
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((NewsCommMain) CommentPersonal.this.getParent())
								.backToLastParentView("CommentPersonal");
					}

				});

	}

	private void initAuthors() {

		Resources rsApps = this.getResources();
		// Each entry is "CODE|topic": the code becomes the URL suffix and the topic comes from
		// string resources. Two entries share BENNYLEUNG and differ only by topic, so lookups
		// compare the whole string.
		this.authors = new String[] { "SHEKSIR|" + rsApps.getString(R.string.SHEKSIR),
				"TAODONG|" + rsApps.getString(R.string.TAODONG), "BENNYLEUNG|" + rsApps.getString(R.string.BENNYLEUNG),
				"BENNYLEUNG|" + rsApps.getString(R.string.BENNYLEUNG1),
				"DAVIDLUI|" + rsApps.getString(R.string.DAVIDLUI), "LEE|" + rsApps.getString(R.string.LEE),
				"MAJUN|" + rsApps.getString(R.string.MAJUN), "RONALDWAN|" + rsApps.getString(R.string.RONALDWAN),
				"KWOK|" + rsApps.getString(R.string.KWOK), "MARKTO|" + rsApps.getString(R.string.MARKTO),
				"LAI|" + rsApps.getString(R.string.LAI), "SIMONLAM|" + rsApps.getString(R.string.SIMONLAM),
				"LAIPING|" + rsApps.getString(R.string.LAIPING), "SINHING|" + rsApps.getString(R.string.SINHING),
				"MANDYLAM|" + rsApps.getString(R.string.MANDYLAM), "SUNMINGCHUN|" + rsApps.getString(R.string.SUNMINGCHUN),
				"WINGLUK|" + rsApps.getString(R.string.WINGLUK), "ZHENGQIANQIN|" + rsApps.getString(R.string.ZHENGQIANQIN),
				"CHEUNG|" + rsApps.getString(R.string.CHEUNG), "WONG|" + rsApps.getString(R.string.WONG) };
	}

	/**
	 * Returns the index of the entry equal to the whole key, or 0 when none is.
	 */
	private int findPosition(String topic) {
		for (int i = 0; i < this.authors.length; i++) {
			if (this.authors[i].equals(topic)) {
				return i;
			}
		}
		return 0;

	}

	private String getTopic(String hl) {
		String topic = "";
		for (int i = 0; i < this.authors.length; i++) {
			String[] temp = this.authors[i].split("\\|");
			String topicTemp = temp[1];
			// Substring test in list order, so the first entry whose topic occurs in hl wins; hl
			// must not be null.
			if (hl.indexOf(topicTemp) >= 0) {
				topic = topicTemp;
				break;
			}
		}
		return topic;
	}

	//协助网络链接
	private void getData(String author_topic) {
		// 清空listview
		this.author_topic = author_topic;
		// The old rows are hidden behind the loading view while the new request runs.
		this.comment_listview.setVisibility(View.GONE);
		this.fullscreen_loading_style.setVisibility(View.VISIBLE);
		// Drops a reveal that processData scheduled for an earlier result, so it cannot show the
		// list during this load.
		if (getDataDelayed != null) {
			mHandler.removeCallbacks(getDataDelayed);
		}

		// 完全满足条件的情况下启动线程
		final String author_topic_ = author_topic;
		// 如果未完成则取消
		if (future != null) {
			try {
				// Takes the previous task's permit without waiting if it has started; the cancel
				// below interrupts a running fetch or drops a task that has not begun.
				this.run_Semaphore.tryAcquire(0, TimeUnit.MILLISECONDS);
				future.cancel(true);
			} catch (InterruptedException e) {
			}
		}
		dataTask = new Runnable() {
			public void run() {
				CommentPersonal.this.run_Semaphore.release();
				// Any exception in the download or formatting is swallowed, so no MES_READY is
				// sent and the loading view stays until a later request succeeds.
				try {
					String this_author_topic = author_topic_;

					// The -1 limit keeps a trailing empty topic, so "CODE|" still splits into two
					// parts.
					String[] temp = this_author_topic.split("\\|", -1);

					// Skips the download when getData was called again with a newer key before
					// this task ran.
					if (this_author_topic.equals(CommentPersonal.this.author_topic)) {

						CommentPersonal.this.listItem = CommentPersonal.this.formatter
								.formatCommentPersonal(
										ConnectionTool.onlyTestForNewsGetFromHttpServer(
												CommentPersonal.this.url + temp[0])
												, temp[1]);

						// Checked again after the slow download, so only a still-current key
						// triggers MES_READY.
						if (this_author_topic
								.equals(CommentPersonal.this.author_topic)) {
							CommentPersonal.this.mHandler
									.sendEmptyMessage(CommentPersonal.this.MES_READY);
						}
					}

				} catch (Exception e) {
				}
			}

		};
		future = executor.submit(dataTask);
	}

	private void processData() {
		// Each MES_READY replaces any pending reveal, so only the latest result is applied, 300 ms
		// after it arrives.
		mHandler.removeCallbacks(getDataDelayed);
		getDataDelayed = new Runnable() {
			public void run() {
				CommentPersonal.this.comment_listview.setVisibility(View.VISIBLE);
				CommentPersonal.this.fullscreen_loading_style.setVisibility(View.GONE);
				// A null listItem still reveals the list but keeps the previous adapter.
				if (CommentPersonal.this.listItem != null) {
					CommentPersonal.this.feichangzhifandesize = CommentPersonal.this.listItem.size();
					CommentPersonal.this.comment_listview.setAdapter(new MyListAdapter());
				}
			}
		};
		mHandler.postDelayed(getDataDelayed, 300);
	}

	// gallery.adapter
	class MyAdapter extends BaseAdapter {
		/**
		 * Fourteen table images; getView builds a new ImageView on every call without reusing
		 * convertView.
		 */
		private int[] mImageIds = { R.drawable.columnist_table_01,
				R.drawable.columnist_table_02, R.drawable.columnist_table_03,
				R.drawable.columnist_table_04, R.drawable.columnist_table_05,
				R.drawable.columnist_table_06, R.drawable.columnist_table_07,
				R.drawable.columnist_table_08, R.drawable.columnist_table_09,
				R.drawable.columnist_table_10, R.drawable.columnist_table_11,
				R.drawable.columnist_table_12, R.drawable.columnist_table_13,
				R.drawable.columnist_table_14


		};

		public int getCount() {
			return this.mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(CommentPersonal.this);
			iv.setImageResource(this.mImageIds[position]);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			return iv;
		}
	}

	class MyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;// 界面实例化器

		public MyListAdapter() {
			this.mInflater = LayoutInflater.from(CommentPersonal.this);
		}

		/**
		 * Fixed at the snapshot from processData until the next adapter is set.
		 */
		public int getCount() {
			return CommentPersonal.this.feichangzhifandesize;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their two TextViews cached in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = this.mInflater.inflate(
						R.layout.comment_personal_list,
						null);

				holder = new ViewHolder();
				holder.comment_time = (TextView) convertView
						.findViewById(R.id.comment_time);
				holder.comment_hl = (TextView) convertView
						.findViewById(R.id.comment_hl);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			HashMap<String,String> item = null;
			try {
				// If listItem is null or shorter than the count, the exception is swallowed and
				// item stays null, leaving the row's texts as they were.
				item = CommentPersonal.this.listItem.get(position);
			} catch (Exception e) {
			}

			if (item != null) {
				holder.comment_time.setText((CharSequence) item
						.get("time"));
				holder.comment_hl.setText((CharSequence) item
						.get("hl"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView comment_time;
			TextView comment_hl;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, goes to the grandparent activity, and its result is returned
		// without this activity's default handling.
		return this.getParent().getParent().onKeyDown(keyCode, event);
	}
}
