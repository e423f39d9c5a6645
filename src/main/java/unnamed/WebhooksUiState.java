/*
 * Holds the Webhooks screen's state as one immutable value with seventeen public final fields:
 * busy flags, the subscription list, messages, the create-form inputs, a pending delete target and
 * the name being toggled. Nothing mutates an instance. A new state comes from the constructor or
 * from copy$default, whose bitmask picks which fields keep the old instance's values. equals,
 * hashCode and toString all walk every field in declaration order, so adding a field means
 * updating all four methods and the mask bits together.
 */
package unnamed;

import com.m57.hermescontrol.data.model.WebhookSubscription;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * UI state for the Webhooks screen.
 */

public final class WebhooksUiState {
    public final boolean isLoading;
    public final boolean isActionRunning;
    public final boolean enabled;
    public final String baseUrl;
    /**
     * Must not be null, because the constructor and copy$default both dereference it. The raw List
     * leaves its element type unchecked here, and equality and hashing rely on the list's own
     * equals and hashCode.
     */
    public final List subscriptions;
    /**
     * May be null. equals compares it with Intrinsics.areEqual, and hashCode counts null as 0, as
     * it does for toastMessage.
     */
    public final String errorMessage;
    public final String toastMessage;
    public final boolean showCreateDialog;
    /**
     * The five form strings, through createFormSecret, are treated as non-null. copy$default
     * rejects null for them, and equals and hashCode call methods on them directly, so a null here
     * throws NullPointerException there.
     */
    public final String createFormName;
    public final String createFormDescription;
    public final String createFormEvents;
    public final String createFormDeliver;
    public final String createFormSecret;
    /**
     * May be null. It is the only form field compared null-tolerantly.
     */
    public final String createFormError;
    /**
     * May be null. It is compared with Intrinsics.areEqual and hashes to 0 when absent.
     */
    public final WebhookSubscription deleteTarget;
    public final boolean isDeleting;
    /**
     * May be null. In hashCode it is the last field added, through nullHash.
     */
    public final String togglingName;

    public WebhooksUiState(boolean isLoading, boolean isActionRunning, boolean enabled, String baseUrl, List subscriptions, String errorMessage, String toastMessage, boolean showCreateDialog, String createFormName, String createFormDescription, String createFormEvents, String createFormDeliver, String createFormSecret, String createFormError, WebhookSubscription deleteTarget, boolean isDeleting, String togglingName) {
        // Acts as a null check: a null list throws NullPointerException before any field is
        // assigned.
        subscriptions.getClass();
        this.isLoading = isLoading;
        this.isActionRunning = isActionRunning;
        this.enabled = enabled;
        this.baseUrl = baseUrl;
        this.subscriptions = subscriptions;
        this.errorMessage = errorMessage;
        this.toastMessage = toastMessage;
        this.showCreateDialog = showCreateDialog;
        this.createFormName = createFormName;
        this.createFormDescription = createFormDescription;
        this.createFormEvents = createFormEvents;
        this.createFormDeliver = createFormDeliver;
        this.createFormSecret = createFormSecret;
        this.createFormError = createFormError;
        this.deleteTarget = deleteTarget;
        this.isDeleting = isDeleting;
        this.togglingName = togglingName;
    }

    /**
     * Bit i of mask stands for the i-th field in declaration order, from 1 for isLoading up to
     * 65536 for togglingName. A set bit keeps the value from webhooksUiState and ignores the
     * matching argument. For example, to replace only isLoading, pass all seventeen bits (131071)
     * minus bit 1, giving 131070.
     */
    public static WebhooksUiState copy$default(WebhooksUiState webhooksUiState, boolean isLoading, boolean isActionRunning, boolean enabled, String baseUrl, List subscriptions, String errorMessage, String toastMessage, boolean showCreateDialog, String createFormName, String createFormDescription, String createFormEvents, String createFormDeliver, String createFormSecret, String createFormError, WebhookSubscription deleteTarget, boolean isDeleting, String togglingName, int mask) {
        List newSubscriptions;
        String newErrorMessage;
        String newToastMessage;
        String newCreateFormName;
        String newCreateFormDescription;
        String newCreateFormEvents;
        String newCreateFormDeliver;
        WebhookSubscription newDeleteTarget;
        String newTogglingName;
        if ((mask & 1) != 0) {
            isLoading = webhooksUiState.isLoading;
        }
        if ((mask & 2) != 0) {
            isActionRunning = webhooksUiState.isActionRunning;
        }
        if ((mask & 4) != 0) {
            enabled = webhooksUiState.enabled;
        }
        if ((mask & 8) != 0) {
            baseUrl = webhooksUiState.baseUrl;
        }
        // Bit 16 is the fifth field. When it is clear, the caller's list is used, even if null,
        // and then fails the check below.
        if ((mask & 16) != 0) {
            newSubscriptions = webhooksUiState.subscriptions;
        } else {
            newSubscriptions = subscriptions;
        }
        if ((mask & 32) != 0) {
            newErrorMessage = webhooksUiState.errorMessage;
        } else {
            newErrorMessage = errorMessage;
        }
        if ((mask & 64) != 0) {
            newToastMessage = webhooksUiState.toastMessage;
        } else {
            newToastMessage = toastMessage;
        }
        if ((mask & 128) != 0) {
            showCreateDialog = webhooksUiState.showCreateDialog;
        }
        if ((mask & 256) != 0) {
            newCreateFormName = webhooksUiState.createFormName;
        } else {
            newCreateFormName = createFormName;
        }
        if ((mask & 512) != 0) {
            newCreateFormDescription = webhooksUiState.createFormDescription;
        } else {
            newCreateFormDescription = createFormDescription;
        }
        if ((mask & 1024) != 0) {
            newCreateFormEvents = webhooksUiState.createFormEvents;
        } else {
            newCreateFormEvents = createFormEvents;
        }
        if ((mask & 2048) != 0) {
            newCreateFormDeliver = webhooksUiState.createFormDeliver;
        } else {
            newCreateFormDeliver = createFormDeliver;
        }
        // Bit 4096 selects the current createFormSecret. As with the other form strings, the
        // chosen value is null-checked before construction.
        String secretCandidate = createFormSecret;
        if ((mask & 4096) != 0) {
            secretCandidate = webhooksUiState.createFormSecret;
        }
        String newCreateFormSecret = secretCandidate;
        String errorCandidate = createFormError;
        // Reading the current error unconditionally is harmless, because it is only used when bit
        // 8192 is set.
        String currentCreateFormError = webhooksUiState.createFormError;
        if ((mask & 8192) != 0) {
            errorCandidate = currentCreateFormError;
        }
        String newCreateFormError = errorCandidate;
        if ((mask & 16384) != 0) {
            newDeleteTarget = webhooksUiState.deleteTarget;
        } else {
            newDeleteTarget = deleteTarget;
        }
        if ((mask & 32768) != 0) {
            isDeleting = webhooksUiState.isDeleting;
        }
        if ((mask & 65536) != 0) {
            newTogglingName = webhooksUiState.togglingName;
        } else {
            newTogglingName = togglingName;
        }
        // Checks run after every field is chosen, so a null list or form string, from either
        // source, throws NullPointerException here. baseUrl, the messages, createFormError,
        // deleteTarget and togglingName are not checked and may stay null.
        webhooksUiState.getClass();
        newSubscriptions.getClass();
        newCreateFormName.getClass();
        newCreateFormDescription.getClass();
        newCreateFormEvents.getClass();
        newCreateFormDeliver.getClass();
        newCreateFormSecret.getClass();
        return new WebhooksUiState(isLoading, isActionRunning, enabled, baseUrl, newSubscriptions, newErrorMessage, newToastMessage, showCreateDialog, newCreateFormName, newCreateFormDescription, newCreateFormEvents, newCreateFormDeliver, newCreateFormSecret, newCreateFormError, newDeleteTarget, isDeleting, newTogglingName);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebhooksUiState)) {
            return false;
        }
        WebhooksUiState webhooksUiState = (WebhooksUiState) obj;
        // Booleans compare by value. Nullable fields go through Intrinsics.areEqual, which treats
        // two nulls as equal. The form strings use String.equals, so content, not identity,
        // decides.
        if (this.isLoading == webhooksUiState.isLoading && this.isActionRunning == webhooksUiState.isActionRunning && this.enabled == webhooksUiState.enabled && Intrinsics.areEqual(this.baseUrl, webhooksUiState.baseUrl) && Intrinsics.areEqual(this.subscriptions, webhooksUiState.subscriptions) && Intrinsics.areEqual(this.errorMessage, webhooksUiState.errorMessage) && Intrinsics.areEqual(this.toastMessage, webhooksUiState.toastMessage) && this.showCreateDialog == webhooksUiState.showCreateDialog && this.createFormName.equals(webhooksUiState.createFormName) && this.createFormDescription.equals(webhooksUiState.createFormDescription) && this.createFormEvents.equals(webhooksUiState.createFormEvents) && this.createFormDeliver.equals(webhooksUiState.createFormDeliver) && this.createFormSecret.equals(webhooksUiState.createFormSecret) && Intrinsics.areEqual(this.createFormError, webhooksUiState.createFormError) && Intrinsics.areEqual(this.deleteTarget, webhooksUiState.deleteTarget) && this.isDeleting == webhooksUiState.isDeleting && Intrinsics.areEqual(this.togglingName, webhooksUiState.togglingName)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 accumulation: each running total is multiplied by 31
        // before the next field's hash is added, and int overflow simply wraps. With all three
        // flags false, Boolean.hashCode gives 1237 each, so this is ((1237*31+1237)*31+1237)*31 =
        // 38078571.
        int flagsHash = ((Boolean.hashCode(this.isLoading) * 31 + Boolean.hashCode(this.isActionRunning)) * 31 + Boolean.hashCode(this.enabled)) * 31;
        // Holds togglingName's hash and stays 0 when that field is null.
        int nullHash = 0;
        String baseUrl = this.baseUrl;
        int baseUrlHash;
        if (baseUrl == null) {
            baseUrlHash = 0;
        } else {
            baseUrlHash = baseUrl.hashCode();
        }
        // Continues the chain with baseUrl (0 if null) and then the list's hashCode, which depends
        // on its elements.
        int subscriptionsHash = ((flagsHash + baseUrlHash) * 31 + this.subscriptions.hashCode()) * 31;
        String errorMessage = this.errorMessage;
        int errorMessageHash;
        if (errorMessage == null) {
            errorMessageHash = 0;
        } else {
            errorMessageHash = errorMessage.hashCode();
        }
        int errorMessageHashed = (subscriptionsHash + errorMessageHash) * 31;
        String toastMessage = this.toastMessage;
        int toastMessageHash;
        if (toastMessage == null) {
            toastMessageHash = 0;
        } else {
            toastMessageHash = toastMessage.hashCode();
        }
        int dialogHash = ((errorMessageHashed + toastMessageHash) * 31 + Boolean.hashCode(this.showCreateDialog)) * 31;
        String formName = this.createFormName;
        String formDescription = this.createFormDescription;
        // The form strings are dereferenced without null checks, consistent with equals treating
        // them as non-null.
        int nameDescriptionHash = (((dialogHash + formName.hashCode()) * 31) + formDescription.hashCode()) * 31;
        String formEvents = this.createFormEvents;
        String formDeliver = this.createFormDeliver;
        int formHash = (((((nameDescriptionHash + formEvents.hashCode()) * 31) + formDeliver.hashCode()) * 31) + this.createFormSecret.hashCode()) * 31;
        String formError = this.createFormError;
        int formErrorHash;
        if (formError == null) {
            formErrorHash = 0;
        } else {
            formErrorHash = formError.hashCode();
        }
        int formErrorHashed = (formHash + formErrorHash) * 31;
        WebhookSubscription deleteTarget = this.deleteTarget;
        int deleteTargetHash;
        if (deleteTarget == null) {
            deleteTargetHash = 0;
        } else {
            deleteTargetHash = deleteTarget.hashCode();
        }
        // deleteTarget contributes 0 when null, then isDeleting is folded in.
        int deletingHash = ((formErrorHashed + deleteTargetHash) * 31 + Boolean.hashCode(this.isDeleting)) * 31;
        String togglingName = this.togglingName;
        if (togglingName != null) {
            nullHash = togglingName.hashCode();
        }
        // The last field is added without a trailing multiply, which completes the 31-based chain.
        return deletingHash + nullHash;
    }

    @Override
    public final String toString() {
        // Produces text such as "WebhooksUiState(isLoading=false, isActionRunning=false, ...,
        // togglingName=null)", with fields in declaration order and null values printed as "null".
        StringBuilder sb = new StringBuilder("WebhooksUiState(isLoading=");
        sb.append(this.isLoading);
        sb.append(", isActionRunning=");
        sb.append(this.isActionRunning);
        sb.append(", enabled=");
        sb.append(this.enabled).append(", baseUrl=").append(this.baseUrl).append(", subscriptions=");
        sb.append(this.subscriptions).append(", errorMessage=").append(this.errorMessage).append(", toastMessage=");
        sb.append(this.toastMessage).append(", showCreateDialog=").append(this.showCreateDialog).append(", createFormName=");
        sb.append(this.createFormName).append(", createFormDescription=").append(this.createFormDescription).append(", createFormEvents=");
        sb.append(this.createFormEvents).append(", createFormDeliver=").append(this.createFormDeliver).append(", createFormSecret=");
        sb.append(this.createFormSecret).append(", createFormError=").append(this.createFormError).append(", deleteTarget=");
        sb.append(this.deleteTarget);
        sb.append(", isDeleting=");
        sb.append(this.isDeleting);
        sb.append(", togglingName=");
        return sb.append(this.togglingName).append(")").toString();
    }

    static {
        // Reading the static companion field makes the JVM initialize WebhookSubscription when
        // this class initializes. The value itself is not stored.
        WebhookSubscription.Companion companion = WebhookSubscription.Companion;
    }
}
