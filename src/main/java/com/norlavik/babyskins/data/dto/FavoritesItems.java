package com.norlavik.babyskins.data.dto;

/** One liked skin, as the favourites list keeps it. */
public class FavoritesItems {
    private final int skinId;

    public FavoritesItems(int skinId) {
        this.skinId = skinId;
    }

    public int getSkinId() {
        return skinId;
    }
}
