/*
 * Supplies the rows of a list of login providers. The constructor builds a map from provider code
 * to display name using two parallel string-array resources. It keeps, in their given order, only
 * the requested codes that appear in that map. getView inflates a row or reuses one through
 * ViewHolder, then sets the name, the drawable "ulogin_"+code as the icon and a left margin of
 * textOffset, and highlights the row whose code equals selected. setTextOffset refreshes the list
 * itself, while setSelectedId does not, so its caller must trigger a redraw.
 */
package ru.pridavan.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Адаптер для провайдеров
 *
 */
public class ProviderArrayAdapter extends ArrayAdapter<String>
{
	/**
	 * Stored as the row's tag so that reused rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
		public ImageView imageSpacer;
	}

	private final Activity context;
	private String selected = "";
	/**
	 * Becomes true once the spacer animation has played for the current selection; setSelectedId
	 * resets it.
	 */
	private Boolean animatedSelected = false;
	private float textOffset = 0f;
	/**
	 * getCount and getView index this filtered list, not the list given to the superclass.
	 */
	private final ArrayList<String> codes;
	private final HashMap<String,String> names;

	public ProviderArrayAdapter(Activity context, ArrayList<String> showProviders)
	{
		super(context, R.layout.ulogin_provider_list_item, showProviders);
		this.context = context;
		this.names = new HashMap<String,String>();

		String[] providers = context.getResources().getStringArray(R.array.ulogin_providers);
		String[] provider_names = context.getResources().getStringArray(R.array.ulogin_provider_names);
		if (providers.length != provider_names.length) {
			Log.w("ulogin", "providers and provider_names arrays length differs");
		}
		// The loop stops at the shorter array: with 5 codes and 4 names, only the first 4 are
		// mapped and the fifth code is dropped as unknown.
		for (int i =0; i < providers.length && i < provider_names.length; i++) {
			this.names.put(providers[i], provider_names[i]);
		}

		// Default left margin for labels; setTextOffset replaces it.
		textOffset = context.getResources().getDimension(R.dimen.ulogin_text_left_margin_wide_list);

		this.codes =  new ArrayList<String>();
		// Duplicates are kept, so the same provider can appear in two rows.
		for (String x : showProviders) {
			if (names.containsKey(x)) {
				codes.add(x);
			} else {
				Log.w("ulogin", "Unknown provider name: \"" + x + "\". Ignoring");
			}
		}
	}

	public void setTextOffset(float newTextOffset) {
		textOffset = newTextOffset;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Overridden because the superclass list can still hold the unknown codes that were
		// filtered out here.
		return codes.size();
	}

	public float getTextOffset() {
		return textOffset;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View rowView = view;
		ViewHolder holder;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.ulogin_provider_list_item, null, true);
			holder = new ViewHolder();
			holder.textView = rowView.findViewById(R.id.label);
			holder.imageView = rowView.findViewById(R.id.icon);
			holder.imageSpacer = rowView.findViewById(R.id.iconSpacer);
			// keep the label's original layout params on the icon for reuse
			holder.imageView.setTag(holder.textView.getLayoutParams());
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder)rowView.getTag();
		}

		holder.textView.setText(names.get(codes.get(position)));
		holder.textView.setTag(codes.get(position));
		// The same params object stored at inflation is changed and reapplied on every bind. The
		// cast truncates, so 24.7 becomes 24.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getTag();
		params.setMargins((int) textOffset, 0, 0, 0);
		holder.textView.setLayoutParams(params);

		String s = codes.get(position);
		// selected starts as "", so no row is highlighted until setSelectedId is called.
		if (s.equals(selected)) {
			rowView.setBackgroundColor(context.getResources().getColor(R.color.ulogin_green_selector));
			holder.imageSpacer.setVisibility(View.VISIBLE);
			// getView runs again on every redraw and scroll; the flag limits the animation to the
			// first draw after a selection.
			if (!animatedSelected) {
				Animation animationFalling = AnimationUtils.loadAnimation(context, R.anim.ulogin_show_spacer);
				holder.imageSpacer.startAnimation(animationFalling);
				animatedSelected = true;
			}
		} else {
			rowView.setBackgroundColor(Color.TRANSPARENT);
			holder.imageSpacer.setVisibility(View.GONE);
		}

		// A code without a matching drawable makes getIdentifier return 0.
		holder.imageView.setImageResource(context.getResources().getIdentifier("ulogin_"+s, "drawable", context.getApplicationInfo().packageName));

		return rowView;
	}

	public void setSelectedId(String providerCode) {
		// Selecting the same code again keeps the flag true, so the animation does not replay.
		// Switching from "facebook" to "mailru" sets it to false, so the spacer animates once.
		animatedSelected = selected.equals(providerCode);
		selected = providerCode;
	}
}
