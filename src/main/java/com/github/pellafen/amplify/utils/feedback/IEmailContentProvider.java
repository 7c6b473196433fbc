/*
 * Builds the parts of a feedback email. The subject line and the initial body are produced from
 * the shared feedback data passed in, and a non-null file is supplied as the attachment.
 */
package com.github.pellafen.amplify.utils.feedback;

import android.support.annotation.NonNull;

import com.github.pellafen.amplify.tracking.interfaces.IFeedbackDataProvider;

import java.io.File;

public interface IEmailContentProvider {

    @NonNull
    String getEmailSubjectLine(@NonNull IFeedbackDataProvider feedbackDataProvider);

    @NonNull
    String getInitialEmailBody(@NonNull IFeedbackDataProvider feedbackDataProvider);

    @NonNull
    File getAttachment();

}
