/*
 * Turns each Screen.Card into a list row that reuses one layout for two card types. An "action"
 * card with a typed action shows a label, an optional description and an arrow; a "static-text"
 * card shows only linkified text on its own background colors. Rows of any other type are hidden
 * and logged. Rows are recycled through a ViewHolder kept in the view tag, so every branch resets
 * the visibility of all four children.
 */
package com.tordevio.app.screens;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.util.IConfig;

import java.util.List;

import javax.inject.Inject;

public class ScreenCardAdapter
        extends ArrayAdapter<Screen.Card> {

	private static final String LOG_TAG = ScreenCardAdapter.class.getCanonicalName();

	@Inject
	protected IConfig mConfig;

    /**
     * Injection fills mConfig, which the static-text rows need in getView. The activity's
     * Application must be com.tordevio.app.Application, or the cast throws.
     */
    public ScreenCardAdapter( Activity activity, List<Screen.Card> cards ) {
        // ArrayAdapter is backed by the given cards list and inflates this layout for each row.
        super(activity, R.layout.list_item_screen_action, cards);

		((Application)activity.getApplication()).getAppComponent().inject(this);
    }

	@Override
    public View getView( int position, View convertView, final ViewGroup parent ) {
    	// New rows look up their children once and keep them in a ViewHolder tag; recycled rows
    	// reuse that tag.
    	if( convertView == null ) {
    		// Inflate the view
			LayoutInflater inflater = (LayoutInflater)getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = inflater.inflate(R.layout.list_item_screen_action, null);
    		ViewHolder holder = new ViewHolder();
    		holder.label = (TextView)convertView.findViewById(R.id.label_label);
			holder.staticTextLabel = (TextView)convertView.findViewById(R.id.label_static_text_label);
			holder.description = (TextView)convertView.findViewById(R.id.label_description);
			holder.arrow = (ImageView)convertView.findViewById(R.id.icon_next);
    		convertView.setTag(holder);
		}

    	ViewHolder holder = (ViewHolder)convertView.getTag();
		Screen.Card card = getItem(position);

		if (card.type.equals("action") && card.action != null && card.action.getType() != null) {
			Presenter.setOrHide(holder.label, card.action.getLabel());
			Presenter.setOrHide(holder.description, card.description);

			// A whitespace-only description such as "  " trims to length 0, so it is hidden.
			if (card.description == null || card.description.trim().length() == 0) {
				holder.description.setVisibility(View.GONE);
			}
			else {
				holder.description.setVisibility(View.VISIBLE);
			}

			// A recycled row may come from a static-text or unknown card, so visibility, height
			// and colors are all set again here.
			holder.arrow.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.VISIBLE);
			holder.staticTextLabel.setVisibility(View.GONE);
			// setMinimumHeight takes pixels: 7 * 12 = 84 for action rows, against 12 for
			// static-text rows.
			convertView.setMinimumHeight(7 * 12);
			convertView.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
			holder.description.setTextColor(getContext().getResources().getColor(android.R.color.primary_text_light));
		}
		else if (card.type.equals("static-text")) {
			holder.arrow.setVisibility(View.GONE);
			holder.label.setVisibility(View.GONE);
			holder.description.setVisibility(View.GONE);
			holder.staticTextLabel.setVisibility(View.VISIBLE);
			Presenter.setOrHide(holder.staticTextLabel, card.description);
			convertView.setMinimumHeight(1 * 12);
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.background_screen_action_static_text));
			holder.staticTextLabel.setTextColor(getContext().getResources().getColor(R.color.foreground_screen_action_static_text));

			// Linkifying needs mConfig's client key, which is why the constructor injects it.
			Presenter p = new Presenter(convertView);
			p.linkify(R.id.label_static_text_label, mConfig.getClientKey());
		}
		else {
			Log.w(LOG_TAG, "Encountered unknown screen card: type=" + card.type +
					       " action=" + card.action +
					       " action.type=" + ((card.action != null) ? card.action.getType() : "<n/a>"));
			// Unknown cards still return a row, with all four children hidden.
			holder.arrow.setVisibility(View.GONE);
			holder.label.setVisibility(View.GONE);
			holder.description.setVisibility(View.GONE);
			holder.staticTextLabel.setVisibility(View.GONE);
		}

    	return convertView;
    }

    /**
     * Holds the looked-up child views of one row so getView does not search the layout again.
     */
    protected static class ViewHolder {
    	public TextView label;
		public TextView staticTextLabel;
		public TextView description;
    	public ImageView arrow;
    }

}
