package com.tordevio.sdk.messaging.dao;

import java.util.List;

/**
 * One version of a form: its fields, each of which may be shown only while another field holds
 * a given value.
 */
public class FormVersion {
    private long id;
    private String uuid;
    private String code;
    private String title;
    private Definition definition;

    public static class Definition {
        public List<Field> fields;
    }

    public static class Field {
        public String code;
        public String label;
        public boolean required;
        public Condition condition;
    }

    public static class Condition {
        public String field;
        public String equals;
    }

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public Definition getDefinition() {
        return definition;
    }
}
