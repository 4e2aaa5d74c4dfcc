package com.weldemex.dial0.adapter;

import android.content.Context;

import com.weldemex.dial0.interfaces.DeleteUserScanById;
import com.weldemex.dial0.pojo.OrganizationScanPojo;

import java.util.List;

/**
 * Row adapter of MyViewersSearchListActivity: rows and delete as in OrganizationScanAdapter, but
 * after the server delete the host (a DeleteUserScanById) drops the row from its own list.
 */
public class OrganizationScanSearchAdapter extends OrganizationScanAdapter {

    public OrganizationScanSearchAdapter(List<OrganizationScanPojo> alViewers, Context context) {
        super(alViewers, context);
    }

    @Override
    void removeViewer(OrganizationScanPojo pojo) {
        ((DeleteUserScanById) context).deleteUserScanById(pojo.getId());
    }
}
