/*
 * Inflates the about screen, fills in the installed app's version name, and shows a single link
 * that opens when tapped but is drawn without an underline. The fragment keeps no state; all the
 * work happens in onCreateView, and the view is returned unattached for the fragment manager to
 * add.
 */
package com.galrenor.menatracks.UI;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrenor.menatracks.R;

public class AboutFragment extends Fragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_about, container, false);
		TextView versionname = (TextView) v.findViewById(R.id.versionname);
		String versionName;
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionName = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup of the app's own package fails, the label reads "Version 1.0" instead
			// of staying empty.
			versionName = "1.0";
			e.printStackTrace();
		}
		versionname.setText("Version " + versionName);

		TextView webSite = (TextView) v.findViewById(R.id.linkmenaip);
		// Write URL Without Underline
		webSite.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable spans = (Spannable) Html.fromHtml("<a  href=\"http://www.softhouse.example/\">SoftHouse</a>");
		// Each link range gets an UnderlineSpan whose updateDrawState turns underlining off,
		// hiding the line the link would draw; the URLSpan stays, so the LinkMovementMethod set
		// above still opens it on tap.
		for (URLSpan urlSpan: spans.getSpans(0, spans.length(), URLSpan.class)) {
			spans.setSpan(new UnderlineSpan() {
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, spans.getSpanStart(urlSpan), spans.getSpanEnd(urlSpan), 0);
		}
		webSite.setText(spans);

		return v;
	}
}
