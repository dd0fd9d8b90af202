/*
 * Click handler for an admission enquiry form. It checks the student's name, the phone, the class
 * and, for classes 11 and 12, the stream, and stops at the first problem: Ui.show gets the message
 * view, a bilingual message from Ui.t and the field at fault. If every check passes, it builds a
 * JSONObject from the fields and posts it with Net.postJson to the enquiries endpoint.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

public final class AdmissionEnquiryClick implements View.OnClickListener {
    public final MarkText f$0;
    public final EditText f$1;
    public final EditText f$2;
    public final MainActivity f$3;
    /**
     * f$4, f$6 and f$10 are read at index 0 on every click. So the class, stream and shift chosen
     * after this handler was built are the values checked and sent.
     */
    public final String[] f$4;
    public final LinearLayout f$5;
    public final String[] f$6;
    public final LinearLayout f$7;
    public final MaterialButton f$8;
    public final EditText f$9;
    public final String[] f$10;
    public final EditText f$11;
    public final String f$12;
    public final LinearLayout f$13;
    public final LinearLayout f$14;

    public AdmissionEnquiryClick(MarkText markText, EditText editText, EditText editText2, MainActivity mainActivity, String[] strArr, LinearLayout linearLayout, String[] strArr2, LinearLayout linearLayout2, MaterialButton materialButton, EditText editText3, String[] strArr3, EditText editText4, String str, LinearLayout linearLayout3, LinearLayout linearLayout4) {
        this.f$0 = markText;
        this.f$1 = editText;
        this.f$2 = editText2;
        this.f$3 = mainActivity;
        this.f$4 = strArr;
        this.f$5 = linearLayout;
        this.f$6 = strArr2;
        this.f$7 = linearLayout2;
        this.f$8 = materialButton;
        this.f$9 = editText3;
        this.f$10 = strArr3;
        this.f$11 = editText4;
        this.f$12 = str;
        this.f$13 = linearLayout3;
        this.f$14 = linearLayout4;
    }

    @Override
    public final void onClick(View view) {
        MarkText markText = this.f$0;
        EditText editText = this.f$1;
        EditText editText2 = this.f$2;
        MainActivity mainActivity = this.f$3;
        String[] strArr = this.f$4;
        LinearLayout linearLayout = this.f$5;
        String[] strArr2 = this.f$6;
        LinearLayout linearLayout2 = this.f$7;
        MaterialButton materialButton = this.f$8;
        EditText editText3 = this.f$9;
        String[] strArr3 = this.f$10;
        EditText editText4 = this.f$11;
        String str = this.f$12;
        LinearLayout linearLayout3 = this.f$13;
        LinearLayout linearLayout4 = this.f$14;
        // The message view is hidden first (8 is View.GONE), so a form that now passes shows no
        // old error.
        markText.setVisibility(View.GONE);
        String text = UiShortcuts.m(editText);
        String text2 = UiShortcuts.m(editText2);
        // Checks run in field order and stop at the first failure. Only that failure's field is
        // handed to Ui.show.
        if (text.length() < 2) {
            Ui.show(markText, Ui.t(mainActivity, "Enter the student's name.", "विद्यार्थीको नाम लेख्नुहोस्।"), editText);
        } else if (text2.replaceAll("[^0-9]", "").length() < 9) {
            // Only digits are counted: "98-1234-567" keeps 9 digits and passes. The raw text2, not
            // the digits, is what gets sent.
            Ui.show(markText, Ui.t(mainActivity, "Enter a valid phone number, for example 98XXXXXXXX.", "सही फोन नम्बर लेख्नुहोस्, जस्तै 98XXXXXXXX।"), editText2);
        } else if (strArr[0].isEmpty()) {
            Ui.show(markText, Ui.t(mainActivity, "Choose the class.", "कक्षा छान्नुहोस्।"), linearLayout);
        } else if ((!strArr[0].equals("11") && !strArr[0].equals("12")) || !strArr2[0].isEmpty()) {
            // The button is disabled and relabelled before the request, so further taps do
            // nothing. No line in this handler enables it again.
            materialButton.setEnabled(false);
            materialButton.setText(Ui.t(mainActivity, "Sending…", "पठाउँदै…"));
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("studentName", text);
                jSONObject.put("parentName", editText3.getText().toString().trim());
                jSONObject.put("phone", text2);
                jSONObject.put("grade", strArr[0]);
                jSONObject.put("stream", strArr2[0]);
                // An unchosen shift is sent as "Any time", and the parent name and message are
                // sent trimmed. A failing put is ignored, so the request is still sent.
                jSONObject.put("shift", strArr3[0].isEmpty() ? "Any time" : strArr3[0]);
                jSONObject.put("message", editText4.getText().toString().trim());
                jSONObject.put("website", "");
            } catch (Exception e) {
            }
            // The reply goes to a BlogReplies that holds the button, f$12,
            // layouts f$13 and f$14, the activity and the message view.
            Net.postJson("https://academy.example/api/public/enquiries", jSONObject, new BlogReplies(materialButton, str, linearLayout3, linearLayout4, mainActivity, markText));
        } else {
            Ui.show(markText, Ui.t(mainActivity, "Choose the stream for Class 11 or 12.", "कक्षा ११ वा १२ को संकाय छान्नुहोस्।"), linearLayout2);
        }
    }
}
