/*
 * Handles sync jobs of the type it reports, one record or a list at a time. Both handlers may
 * throw encoding or HTTP status errors.
 */
package com.soltato.reader.image;

import com.soltato.reader.model.SyncJob;

import com.google.reader.HttpStatusException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public interface RecordCallback {
    public String getJobType();
    public void onRecord(SyncJob record) throws UnsupportedEncodingException, HttpStatusException;
    public void onRecords(ArrayList list) throws UnsupportedEncodingException, HttpStatusException;
}
