/*
 * The admission enquiry form's Send action (page "admission"): checks the fields and posts the
 * enquiry; AdmissionEnquiryClick holds the checks and the request.
 */
package com.selmerel.app;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

public abstract class Admission {

    /** Validates and sends the enquiry; on success form hides and done shows the reference. */
    public static void send(MarkText error, EditText name, EditText phone, MainActivity a, String[] cls,
            LinearLayout firstRow, String[] stream, LinearLayout streamBox, MaterialButton send,
            EditText guardian, String[] time, EditText message, String label, LinearLayout form,
            LinearLayout done) {
        new AdmissionEnquiryClick(error, name, phone, a, cls, firstRow, stream, streamBox, send,
                guardian, time, message, label, form, done).onClick(send);
    }
}
