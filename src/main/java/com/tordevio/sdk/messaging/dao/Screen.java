/*
 * Holds a screen's code, title, supported flag and two forms of definition, each exposed through a
 * getter only; the card list is the one value set from outside, through setCards.
 */
package com.tordevio.sdk.messaging.dao;

import com.tordevio.sdk.util.Action;

import java.util.ArrayList;

/**
 * A server-defined screen: its cards come from a JSON definition, or from a JavaScript function
 * of the screen's data.
 */
public class Screen {
    private String code;
    private String title;
    private boolean supported;
    private String definition;
    private String definitionJavascript;
    /**
     * Transient, so Java serialization and Gson's default rules skip it; it stays null until
     * setCards is called, and getCards returns null before that.
     */
    private transient ArrayList<Card> cards;

    public static class Card {
        public String type;
        public Action action;
        public String description;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSupported() {
        return supported;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDefinitionJavascript() {
        return definitionJavascript;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }
}
