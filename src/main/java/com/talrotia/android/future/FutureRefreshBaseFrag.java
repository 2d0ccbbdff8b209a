/*
 * Base for the futures child fragments: every hook FutureMainFM calls on its child, such as
 * updatePrem, clearMonth, changeTextByIndex, sendRequest and removeRequest, does nothing here, so
 * a subclass overrides only what it uses.
 */
package com.talrotia.android.future;

import android.os.Message;

import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class FutureRefreshBaseFrag extends RefreshContentFragment {
    public String commandType = "2";

    public void changeTextByIndex(int index) {
    }

    public void updatePrem(Double indexNormal, Double mPreClose) {
    }

    public void clearMonth(int id) {
    }

    public void _refresh(List<DataStruct> dataStructList) {
    }

    public void _refreshUI(Message msg) {
    }

    public void sendRequestByRefreshType() {
    }

    public void removeRequest() {
    }

    public void sendRequest(String commandType) {
    }
}
