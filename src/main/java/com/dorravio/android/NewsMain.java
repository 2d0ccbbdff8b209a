/*
 * Hosts one news page at a time inside news_contentViewLayout, using the LocalActivityManager of
 * this ActivityGroup. Each category image in the horizontal menu writes a "news_type" extra into
 * the shared intent and calls changeContent with its own tag. changeContent starts or reuses the
 * News_news child under that tag and shows its decor view. When News_news opens an article, it
 * calls changeContent with the tag "newsContent", which slides the article in but keeps the
 * category view in this.view. backToLastParentView later restores that view. The code requires the
 * parent to be a NewsCommMain (return buttons, isNeedReturn) and the grandparent to be a
 * ScrollableTabActivity.
 */
package com.dorravio.android;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NewsMain extends ActivityGroup {
	private LocalActivityManager activityManager;
	private LinearLayout news_contentViewLayout,news_news_linearlayout;
	private LinearLayout.LayoutParams contentViewLayoutParams;
	/**
	 * Decor view of the last category page shown; set only for non-"newsContent" tags and put back
	 * by backToLastParentView.
	 */
	private View view ;
	/**
	 * One Intent is reused by every menu button; each click overwrites only its "news_type" extra
	 * before passing it on.
	 */
	private Intent intent;

    private HorizontalScrollView scrollmenu;
    private ImageView scrollmenu_left,scrollmenu_right;
    private ImageView scrollmenu_News_blocktrade,scrollmenu_News_markettrend,scrollmenu_News_research,scrollmenu_News_globalmarket,scrollmenu_News_announcements,scrollmenu_News_ipo;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrollmenu_news);

        scrollmenu=(HorizontalScrollView)findViewById(R.id.scrollmenu);
        scrollmenu_left=(ImageView)findViewById(R.id.scrollmenu_left);
        scrollmenu_right=(ImageView)findViewById(R.id.scrollmenu_right);
        scrollmenu_News_blocktrade=(ImageView)findViewById(R.id.scrollmenu_News_blocktrade);
        scrollmenu_News_markettrend=(ImageView)findViewById(R.id.scrollmenu_News_markettrend);
        scrollmenu_News_research=(ImageView)findViewById(R.id.scrollmenu_News_research);
        scrollmenu_News_globalmarket=(ImageView)findViewById(R.id.scrollmenu_News_globalmarket);
        scrollmenu_News_announcements=(ImageView)findViewById(R.id.scrollmenu_News_announcements);
        scrollmenu_News_ipo=(ImageView)findViewById(R.id.scrollmenu_News_ipo);
				
		news_contentViewLayout = (LinearLayout) findViewById(R.id.news_contentViewLayout);
		contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		activityManager = getLocalActivityManager();
		
		// Blocktrade is loaded first; changeContent also highlights its menu image.
		intent = new Intent(NewsMain.this,News_news.class);
		intent.putExtra("news_type", "blocktrade");
		changeContent("blocktrade", intent);	
		
		//返回按钮
		((NewsCommMain)this.getParent()).newsContent_returnbutton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ScrollableTabActivity) NewsMain.this.getParent().getParent()).forMoreBackPage();
			}
		});
		
		//scrollmenu的左右键
		scrollmenu_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The arrow images only scroll the menu; they do not change the selected category.
				scrollmenu.arrowScroll(View.FOCUS_LEFT);
			}
		});
		
		scrollmenu_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				scrollmenu.arrowScroll(View.FOCUS_RIGHT);
			}
		});
		
		//scrollmenu事件

		scrollmenu_News_blocktrade.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the category already shown does nothing, so its page is not restarted.
				if(!isCurrentActivity("blocktrade"))
				{
					intent.putExtra("news_type", "blocktrade");
					changeContent("blocktrade", intent);
				}
			}
		});
		
		scrollmenu_News_markettrend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCurrentActivity("markettrend"))
				{
					// The tag names the menu entry and the manager id, while news_type is what
					// News_news appends to "newstype="; they differ here, for globalmarket
					// ("macro") and for announcements ("result").
					intent.putExtra("news_type", "marketrend");
					changeContent("markettrend", intent);
				} 
			}
		});
		
		
		scrollmenu_News_research.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCurrentActivity("research"))
				{
					intent.putExtra("news_type", "research");
					changeContent("research", intent);
				}
			}
		});
		
		
		scrollmenu_News_globalmarket.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCurrentActivity("globalmarket"))
				{
					intent.putExtra("news_type", "macro");
					changeContent("globalmarket", intent);
				}
			}
		});
		
		
		scrollmenu_News_announcements.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCurrentActivity("announcements"))
				{
					intent.putExtra("news_type", "result");
					changeContent("announcements", intent);
				}
			}
		});	
		
		scrollmenu_News_ipo.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (!isCurrentActivity("ipo")) {
					intent.putExtra("news_type", "ipo");
					changeContent("ipo", intent);
				}
			}
		});	
	}
    //判断该页是否已是当前显示的Activity
    private boolean isCurrentActivity(String tag) {
		// getCurrentId is null before any child has been started, which the null check treats as
		// "not current".
		String currentid = activityManager.getCurrentId();
		if (currentid != null && currentid.equals(tag))
			return true;

		return false;
	}
    
	

/**
 * Starts (or reuses) the child activity registered under tag and makes its window's decor view the
 * only child of the content layout.
 */
public void changeContent(String tag, Intent intent) {
    //这个flag的意思是：加入一个新的activity到一个task中，在task的顶端，如果已经存在了，那么会销毁它之上的其他activity
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	// The id passed here is what isCurrentActivity later compares against.
	final Window w = activityManager.startActivity(tag, intent);
	final View view = w.getDecorView();
	// "newsContent" comes from a click in News_news: the old page slides out left and the article
	// slides in, while the menu and this.view stay as they were so backToLastParentView can return
	// to the list.
	if (tag.equals("newsContent")) {
		// The container holds at most one child, because every call clears it before adding.
		View view_out = news_contentViewLayout.getChildAt(0);
		Animation out_anim = AnimationUtils.loadAnimation(this,R.anim.push_left_out);
		view_out.startAnimation(out_anim);
		Animation in_anim = AnimationUtils.loadAnimation(this,R.anim.push_left_in);
		view.startAnimation(in_anim);
	}else 
	{
		changeMenu(tag);
	    // Remembered so that the article page's back button can restore this category view.
	    this.view = view;
	}
		news_contentViewLayout.removeAllViews();
		news_contentViewLayout.addView(view, contentViewLayoutParams);
	}
	
	//为了快捷回退
	public View getNewsLastParentView()
	{
		// Returns the category view saved by changeContent; onCreate loads blocktrade, so it is
		// set from then on.
		return this.view;
	}
	//为了快捷回退
	public void backToLastParentView() 
	{
		
		// Called from News_newsContent's return button: the article slides out right and the saved
		// category view slides back in.
		View view_out = news_contentViewLayout.getChildAt(0);
		Animation out_anim = AnimationUtils.loadAnimation(this,R.anim.push_right_out);
		view_out.startAnimation(out_anim);
		 
		news_contentViewLayout.removeAllViews();
		
		Animation in_anim = AnimationUtils.loadAnimation(this,R.anim.push_right_in);
		this.view.startAnimation(in_anim);
		
		((NewsCommMain)this.getParent()).newsContent_returnbutton2.setVisibility(View.GONE);
		news_contentViewLayout.addView(this.view);
		//当需要返回时，显示返回按钮
		if(((NewsCommMain)this.getParent()).isNeedReturn)
		{
			((NewsCommMain)this.getParent()).newsContent_returnbutton1.setVisibility(View.VISIBLE);
		}		
	}
	
	
	//全部设为未选中的图片
	private void initMenu()
	{
		// Sets every category back to its normal image; changeMenu calls this before marking the
		// selected one.
		scrollmenu_News_blocktrade.setImageResource(R.drawable.btn_blocktrade_normal);
		scrollmenu_News_markettrend.setImageResource(R.drawable.btn_markettrend_normal);
		scrollmenu_News_research.setImageResource(R.drawable.btn_research_normal);
		scrollmenu_News_globalmarket.setImageResource(R.drawable.btn_globalmarket_normal);
		scrollmenu_News_announcements.setImageResource(R.drawable.btn_announcements_normal);
		scrollmenu_News_ipo.setImageResource(R.drawable.btn_ipo_normal);
	}
	/**
	 * Highlights the image for tag and scrolls the menu so that image is fully visible.
	 */
	private void changeMenu(String tag)
	{
		//重置返回按钮
		((NewsCommMain)this.getParent()).newsContent_returnbutton2.setVisibility(View.GONE);
		if(((NewsCommMain)this.getParent()).isNeedReturn)
		{
			((NewsCommMain)this.getParent()).newsContent_returnbutton1.setVisibility(View.VISIBLE);
		}
		
		//menu先reset
		initMenu();
		
		// Stays null for a tag that matches no entry, in which case nothing is highlighted and no
		// scroll happens.
		ImageView target = null;
		if (tag.equals("blocktrade")){
			scrollmenu_News_blocktrade.setImageResource(R.drawable.btn_blocktrade_selected);
			target = scrollmenu_News_blocktrade;
		}
		else if (tag.equals("markettrend")){
			scrollmenu_News_markettrend.setImageResource(R.drawable.btn_markettrend_selected);
			target = scrollmenu_News_markettrend;
		}
		else if (tag.equals("research")){
			scrollmenu_News_research.setImageResource(R.drawable.btn_research_selected);
			target = scrollmenu_News_research;
		}
		else if (tag.equals("globalmarket")){
			scrollmenu_News_globalmarket.setImageResource(R.drawable.btn_globalmarket_selected);
			target = scrollmenu_News_globalmarket;
		}			
		else if (tag.equals("announcements")){
			scrollmenu_News_announcements.setImageResource(R.drawable.btn_announcements_selected);
			target = scrollmenu_News_announcements;
		}
		else if (tag.equals("ipo")){
			scrollmenu_News_ipo.setImageResource(R.drawable.btn_ipo_selected);
			target = scrollmenu_News_ipo;
		}
        //选中项超出可见范围时滚动scrollmenu
		if(target!=null&&target.getWidth()>0){
		// minRange and maxRange are the visible window in the menu's content coordinates, shifted
		// by the left arrow's width; e.g. with left 40, right 440, scrollX 0 and arrow width 40,
		// the window is 0..400.
		int minRange = scrollmenu.getLeft()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
		int maxRange = scrollmenu.getRight()+scrollmenu.getScrollX()-scrollmenu_left.getWidth();
		if(minRange>target.getLeft()||target.getRight()>maxRange){
			if(target.getLeft()<minRange){
				// Aligns the target's left edge with minRange; e.g. scrollX 100, minRange 100,
				// target left 60 gives scrollTo(60).
				scrollmenu.scrollTo(target.getLeft()-minRange+scrollmenu.getScrollX(), 0);
			}
			else	if(maxRange < target.getRight()){
				// Aligns the target's right edge with maxRange; e.g. with the window 0..400 and a
				// target spanning 420..500, this gives scrollTo(100).
				scrollmenu.scrollTo(target.getRight()-maxRange+scrollmenu.getScrollX(), 0);
			}
		}
		}
	}

}
