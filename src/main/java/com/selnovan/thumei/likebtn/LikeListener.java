package com.selnovan.thumei.likebtn;

/**
 * Told when a tap on a LikeButton turns it on or off. setLiked does not call it.
 */
public interface LikeListener {

    void onLiked(LikeButton likeButton);

    void onUnliked(LikeButton likeButton);
}
