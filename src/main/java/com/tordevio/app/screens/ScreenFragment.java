/*
 * Shows a screen's cards in a ListView, or a message in their place. The host activity must
 * implement OnFragmentInteractionListener, because onAttach casts it. Tapping a card of type
 * action that has an action hands that action to the activity; any other tap does nothing.
 * setCards and setMessage use views made in onCreateView, so they must only be called after it.
 */
package com.tordevio.app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.util.Action;

import java.util.List;

/**
 * A screen's cards, or a message in their place. A tap on an action card goes to the activity.
 */
public class ScreenFragment extends Fragment {
    public interface OnFragmentInteractionListener {
        void onActionClick(Action action);
    }

    protected OnFragmentInteractionListener mListener;
    protected String mTitle;
    protected ListView mCardList;
    protected TextView mMessage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the listener fails here with ClassCastException.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen, container, false);
        mCardList = view.findViewById(R.id.screen_cards);
        mMessage = view.findViewById(R.id.screen_message);
        mCardList.setOnItemClickListener((parent, row, position, id) -> {
            Screen.Card card = (Screen.Card) parent.getItemAtPosition(position);
            if ("action".equals(card.type) && card.action != null) {
                mListener.onActionClick(card.action);
            }
        });
        return view;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setCards(List<Screen.Card> cards) {
        // A new adapter on each call; hiding the message here is the only way a shown message goes
        // away.
        mCardList.setAdapter(new ScreenCardAdapter(getActivity(), cards));
        mMessage.setVisibility(View.GONE);
    }

    /**
     * Leaves any card adapter in place; the message only hides again when setCards is called.
     */
    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }
}
