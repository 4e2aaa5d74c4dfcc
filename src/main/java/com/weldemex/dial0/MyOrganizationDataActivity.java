package com.weldemex.dial0;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weldemex.dial0.adapter.BreadScrumbAdapter;
import com.weldemex.dial0.constants.ConstantsBreadScrumb;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.fragments.FragmentMyNode;
import com.weldemex.dial0.fragments.FragmentMyProducts;
import com.weldemex.dial0.interfaces.SetBreadScrumb;
import com.weldemex.dial0.pojo.BreadScrumbPojo;
import com.weldemex.dial0.pojo.NodePojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline twin of OrganizationDataActivity: the own organization's downloaded node tree
 * (MY_NODES) as stacked fragments in frameLayout1 under a breadcrumb bar, and a search over
 * MY_PRODUCTS. Fragment and breadcrumb tags are values of ConstantsBreadScrumb.BREADSCRUMB_INIT.
 */
public class MyOrganizationDataActivity extends AppCompatActivity implements SetBreadScrumb {

    RecyclerView rvBreadScrumb;
    List<BreadScrumbPojo> alBreadScrumb = new ArrayList<>();
    BreadScrumbAdapter adapter = null;
    TextView tvCompanyName, tvLastSynced;
    SearchView search;
    long orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_organization_data);
        orgId = getIntent().getLongExtra("orgId", 0);
        getControls();
        attachData((int) orgId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void getControls() {
        rvBreadScrumb = (RecyclerView) findViewById(R.id.rvBreadScrumb);
        rvBreadScrumb.setHasFixedSize(true);
        rvBreadScrumb.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // BreadScrumbAdapter sends taps to FragmentOrganizationData, which is not here, so a tap
        // is routed to this activity instead.
        adapter = new BreadScrumbAdapter(alBreadScrumb, this) {
            @Override
            public void onBindViewHolder(ViewHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.findViewById(R.id.tvDisplayName).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeBreadScrumbOnClik(alBreadScrumb.get(position).getTag());
                    }
                });
            }
        };
        rvBreadScrumb.setAdapter(adapter);
        tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        tvCompanyName.setText(getIntent().getStringExtra("orgName"));
        tvLastSynced = (TextView) findViewById(R.id.tvLastSynced);
        tvLastSynced.setText("Last synced: " + getIntent().getStringExtra("lastSynced"));
    }

    /**
     * Shows the downloaded root nodes as the first level, named "Home".
     */
    private void attachData(int orgId) {
        DatabaseAccess db = DatabaseAccess.getInstance(this);
        db.open();
        List<NodePojo> rootNodesList = db.getMyRootNodes();
        db.close();
        if (rootNodesList.size() > 0) {
            int breadScrumbId = ++ConstantsBreadScrumb.BREADSCRUMB_INIT;
            FragmentMyNode fragmentMyNode = new FragmentMyNode();
            Bundle args = new Bundle();
            args.putSerializable("nodes", (Serializable) rootNodesList);
            args.putInt("orgId", orgId);
            args.putString("nodeName", "Home");
            args.putString("nodeId", String.valueOf(breadScrumbId));
            fragmentMyNode.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout1, fragmentMyNode, String.valueOf(breadScrumbId));
            transaction.commit();
        } else {
            Toast.makeText(this, "not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setBreadScrumb(BreadScrumbPojo breadScrumbPojo) {
        alBreadScrumb.add(breadScrumbPojo);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeBreadScrumb(String tag) {
        for (int x = 0; x < alBreadScrumb.size(); x++) {
            if (alBreadScrumb.get(x).getTag().equalsIgnoreCase(tag)) {
                alBreadScrumb.remove(x);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the levels whose tags lie above the tapped breadcrumb's, e.g. with the counter at 5
     * and "3" tapped, fragments "5" and "4" go and "3" stays.
     */
    @Override
    public void removeBreadScrumbOnClik(String tag) {
        try {
            int topBreadScrumbId = Integer.parseInt(tag);
            for (int removeTag = ConstantsBreadScrumb.BREADSCRUMB_INIT; removeTag > topBreadScrumbId; removeTag--) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(removeTag));
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    getSupportFragmentManager().popBackStack();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_organization_data_activity, menu);
        search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (s.length() < 3) {
                    Toast.makeText(MyOrganizationDataActivity.this, "Enter minimum 3 chars", Toast.LENGTH_SHORT).show();
                } else {
                    search.setIconified(true);
                    search.clearFocus();
                    // The search results take a tag above the current level, so a breadcrumb
                    // tap on an earlier level removes them too.
                    int breadScrumbId = ++ConstantsBreadScrumb.BREADSCRUMB_INIT;
                    FragmentMyProducts fragmentMyProducts = new FragmentMyProducts();
                    Bundle args = new Bundle();
                    args.putString("nodeName", s.toLowerCase());
                    args.putLong("orgId", orgId);
                    args.putString("type", "search");
                    fragmentMyProducts.setArguments(args);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                    transaction.add(R.id.frameLayout1, fragmentMyProducts, String.valueOf(breadScrumbId));
                    transaction.addToBackStack(String.valueOf(fragmentMyProducts));
                    transaction.commit();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        return true;
    }
}
