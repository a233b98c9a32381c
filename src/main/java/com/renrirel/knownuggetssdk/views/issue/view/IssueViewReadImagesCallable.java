/*
 * Returns the given uris' contents as a list of byte arrays, read through issueView's helper; both
 * fields must be set first.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class IssueViewReadImagesCallable implements Callable<ArrayList<byte[]>> {
    List uris;
    IssueView issueView;

    @Override
    public ArrayList<byte[]> call() {
        return this.issueView.getIssueFbHelper().getArrayOfByteArray(this.issueView.getContext(), this.uris);
    }
}
