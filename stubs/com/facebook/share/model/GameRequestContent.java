/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent. Own code written
 * from the caller (SdkFBRequestActivity).
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {
    public enum ActionType {
        SEND,
        ASKFOR
    }

    private final String message;
    private final ActionType actionType;
    private final String objectId;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
        this.recipients = builder.recipients;
    }

    /**
     * Gives a readable summary, which GameRequestDialog sends as text; the SDK's
     * GameRequestContent keeps Object's default toString.
     */
    @Override
    public String toString() {
        return "request " + actionType + " " + objectId + " to " + recipients + ": " + message;
    }

    public static class Builder {
        private String message;
        private ActionType actionType;
        private String objectId;
        private List<String> recipients = new ArrayList<String>();

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = new ArrayList<String>(recipients);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
