/*
 * Hosts child activities inside one container view, starting with NewsMain, and swaps the
 * container's content when changeContent runs or when backToLastParentView steps back. The first
 * return button either asks the ScrollableTabActivity parent to go back a page or, after a step
 * back from CommentContent, steps back once more. That button shows only when
 * ConnectionTool.isNeedReturn reports that this class needs it; the second return button is always
 * hidden.
 */
package com.dorravio.android;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

public class NewsCommMain extends ActivityGroup
{
    LinearLayout newscommmain_layout;
    private LinearLayout.LayoutParams contentViewLayoutParams;
    private LocalActivityManager activityManager;
    
    Button newsContent_returnbutton1;
    Button newsContent_returnbutton2;

    int pageIndex;
    View lastNewestView;
    View lastPersonalView;
    
    boolean isNeedReturn;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newscommmain);
        
        newscommmain_layout = (LinearLayout)findViewById(R.id.newscommmain_layout);
        contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        activityManager = this.getLocalActivityManager();
        
        
        newsContent_returnbutton1 = (Button)findViewById(R.id.newsContent_returnbutton1);
        newsContent_returnbutton2 = (Button)findViewById(R.id.newsContent_returnbutton2);
        
        newsContent_returnbutton2.setVisibility(View.GONE);
        
        pageIndex = 0;
        isNeedReturn = false;
        
        // Initialize Activity: NewsMain, via changeContent method.
        

        Intent newsCommdIntent = new Intent(NewsCommMain.this, NewsMain.class);
        changeContent("News", newsCommdIntent);
        
        // Requires the parent to be a ScrollableTabActivity, or the cast throws.
        newsContent_returnbutton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((ScrollableTabActivity)getParent()).forMoreBackPage();
            }
        });
        
        // The listener above is set either way, but the button is hidden when no return is needed,
        // so it cannot be tapped then.
        if (ConnectionTool.isNeedReturn(this.getClass()))
        {
            isNeedReturn = true;
        }
        
        if (!isNeedReturn)
        {
            newsContent_returnbutton1.setVisibility(View.GONE);
        }
    }
    
    // Starts the given activity inside this group and shows its view as the content.
    public void changeContent(String id, Intent intent)
    {
        // With CLEAR_TOP, starting an id that is already running makes the manager replace that
        // activity with a fresh one instead of handing back the existing window.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        View view = activityManager.startActivity(id, intent).getDecorView();
        // The old content is removed first, so the container holds only the new decor view.
        newscommmain_layout.removeAllViews();
        newscommmain_layout.addView(view,contentViewLayoutParams);
    }
    
    /**
     * Steps back one screen: from CommentContent to lastPersonalView, and from CommentPersonal to
     * lastNewestView; any other id leaves the container empty. The saved view must be non-null,
     * since it is animated and added directly.
     */
    public void backToLastParentView(String fromId)
    {
        View currentView = newscommmain_layout.getChildAt(0);
        currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        newscommmain_layout.removeAllViews();
        
        if(fromId.equals("CommentContent"))
        {
            lastPersonalView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            newscommmain_layout.addView(lastPersonalView);
            
            // Rewires the return button so that its next tap steps back from CommentPersonal to
            // the newest view.
            newsContent_returnbutton1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    backToLastParentView("CommentPersonal");
                }
            });
        }
        else if(fromId.equals("CommentPersonal"))
        {
            lastNewestView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            newscommmain_layout.addView(lastNewestView);
        }
    }
}
