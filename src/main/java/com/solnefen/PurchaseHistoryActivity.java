/*
 * Lists the stored purchase history through PurchaseHistoryAdapter, and shows an empty-state view
 * when no records exist.
 */
package com.solnefen;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solnefen.model.PurchaseHistoryModel;
import com.solnefen.model.dao.PurchaseHistoryModelDAO;

import java.util.List;

import unnamed.PurchaseHistoryAdapter;

/**
 * 課金履歴画面 (新しい順)
 */
public class PurchaseHistoryActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass returns early for subclasses, so only the base screen is set up here,
        // with no tabs or billing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        refreshHeader();

        List<PurchaseHistoryModel> history = new PurchaseHistoryModelDAO().getSelectAll();
        ListView listView = (ListView) findViewById(R.id.purchase_history_list);
        listView.setAdapter(new PurchaseHistoryAdapter(this, R.layout.purchase_history_list_item, history));
        // The empty-state view is only made visible; the list is loaded once, when the screen is
        // created.
        if (history.isEmpty()) {
            findViewById(R.id.purchase_history_empty).setVisibility(View.VISIBLE);
        }
    }
}
