// Stand-in for the Facebook SDK: Sharer and its share Result.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "{postId:" + postId + "}";
        }
    }
}
