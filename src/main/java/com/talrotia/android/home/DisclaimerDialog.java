/*
 * Shows the disclaimer screen. It hides the "don't show again" checkbox row unless
 * MQS.isShowCheckBoxDisclaimer is set, and makes the trade paragraph invisible when
 * LoginFragment.hideTradeMsg is set. On confirm, a ticked box stores 1 in the "PrefAll"
 * preferences under "isShow" followed by the encrypted account id. The dialog then removes itself
 * through a fragment transaction and switches the main menu to the watchlist.
 */
package com.talrotia.android.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.utilities.CryptoManager;
import com.talrotia.utilities.LogUtil;

public class DisclaimerDialog extends DialogFragment {
    private View disclaimerView;
    private Button confirmView;
    private TextView tradeView;

    CheckBox is_show;
    private LinearLayout isshow_box;
    SharedPreferences sPre;

    @Override
    public View onCreateView(LayoutInflater disclaimerInflater, ViewGroup container, Bundle savedInstanceState) {
        disclaimerView= disclaimerInflater.inflate(R.layout.disclaimer1,null);
        is_show = (CheckBox) disclaimerView.findViewById(R.id.is_show);
        isshow_box = (LinearLayout) disclaimerView.findViewById(R.id.isshow_box);
        // GONE takes the row out of the layout instead of leaving an empty gap.
        if(!MQS.isShowCheckBoxDisclaimer) isshow_box.setVisibility(View.GONE);
        System.out.println("bundle="+savedInstanceState);

        confirmView = (Button) disclaimerView.findViewById(R.id.disclaimer1_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The checkbox is read even when its row is hidden; an unticked box stores
                // nothing.
                if(is_show.isChecked()){
                    String username = ConnectionTool.loginDataMap.get("accountId");
                    sPre = MQS.overall_context.getSharedPreferences("PrefAll", 0);
                    // Adding the encrypted account id to the key gives each account its own flag;
                    // commit writes it synchronously.
                    sPre.edit().putInt("isShow"+CryptoManager.encryptString(username), 1).commit();
                }
                // The dialog is removed before the menu changes, so the watchlist is not shown
                // behind the disclaimer.
                MQS.overall_activity.getSupportFragmentManager().beginTransaction().remove(DisclaimerDialog.this).commit();
                MenuFragment.changeMainMenu(MenuFragment.WATCHLIST);
            }
        });
        tradeView = (TextView) disclaimerView.findViewById(R.id.disclaimer_trade);
        if(LoginFragment.hideTradeMsg){
            LogUtil.d("Disclaimer","hide trade msg");
            // INVISIBLE hides the text but keeps its space in the layout.
            tradeView.setVisibility(View.INVISIBLE);
        }else{
            tradeView.setVisibility(View.VISIBLE);
        }
        return disclaimerView;

    }

}
