/*
 * Pairs a name with a list of TroveStructureContent entries; the setter stores the given list
 * itself, so later changes to that list show through the getter.
 */
package com.meldatia.sahara.model;

import java.util.List;

public class TroveStructure {

    private String mName;
    private List<TroveStructureContent> mTroveStructureContent;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public List<TroveStructureContent> getmTroveStructureContent() {
        return mTroveStructureContent;
    }

    public void setmTroveStructureContent(List<TroveStructureContent> mTroveStructureContent) {
        this.mTroveStructureContent = mTroveStructureContent;
    }
}
