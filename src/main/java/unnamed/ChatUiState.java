package unnamed;

import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.data.model.ModelCapabilities;
import com.m57.hermescontrol.data.model.UsageSnapshotResponse;
import com.m57.hermescontrol.ui.chat.ChatMessage;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Instances never change after construction, so each update to the screen means a new object; the
 * getters below only return fields, except isAgentTypingAndSessionReady, which combines two of
 * them.
 */
public final class ChatUiState {
    public static final int $stable;
    /**
     * Must be non-null: hashCode calls its hashCode and equals calls its equals on this side
     * without a null check.
     */
    public final CommandCatalog commandCatalog;
    /**
     * Nullable boxed count; null adds 0 to the hash and equals only another null.
     */
    public final Integer compressionCount;
    /**
     * Read through getFastMode; isFastModeChanging is a separate flag, and the two are hashed and
     * compared independently.
     */
    public final boolean fastMode;
    public final boolean isAgentTyping;
    /**
     * Nullable; null contributes 0 to the hash.
     */
    public final TokenUsage contextBreakdown;
    public final ModelCapabilities currentModelCapabilities;
    /**
     * copy$default has no argument for this field, so a copy whose mask1 bit 131072 is clear sets
     * it to null.
     */
    public final ChatMessage streamingMessage;
    public final String backgroundCompleteMessage;
    /**
     * Must be non-null, because equals calls chatTitle.equals and hashCode calls
     * chatTitle.hashCode directly.
     */
    public final String chatTitle;
    /**
     * Nullable and stored beside replyFailureProjection; nothing in this class keeps the two in
     * step, so whoever builds a state sets each one.
     */
    public final GatewayError replyFailure;
    /**
     * Nullable; a state with no session id hashes this slot as 0.
     */
    public final String currentSessionId;
    public final String currentSessionModel;
    public final boolean isSending;
    /**
     * Raw List that must be non-null for hashCode; copy$default takes its replacement as an
     * ArrayList.
     */
    public final List pendingSends;
    /**
     * copy$default takes no argument for this flag, so clearing mask1 bit 1024 resets it to false.
     */
    public final boolean isThinking;
    /**
     * Non-null for equals and hashCode; a copy without mask1 bit 2048 resets it to an empty
     * string, dropping any text gathered so far.
     */
    public final String thinkingText;
    public final boolean isTranscribingVoiceNote;
    public final boolean isLoading;
    public final String compressionStatus;
    public final PendingQuestion clarifyRequest;
    /**
     * equals compares it with ==, so two states match only when they hold the same BusySendMode
     * instance; hashCode dereferences it, so it must be non-null.
     */
    public final BusySendMode busySendMode;
    public final boolean isCompressing;
    public final boolean isLoadingOlder;
    public final boolean isFastModeChanging;
    public final boolean hasOlderMessages;
    /**
     * Nullable Integer; null and a value whose hash is 0 add the same amount to the hash, but
     * equals still tells them apart.
     */
    public final Integer maxToolCallsPerTurn;
    public final String errorMessage;
    public final String terminalBackend;
    public final String openError;
    public final String openingAttachmentPath;
    /**
     * Nullable; nothing here relates it to fullContextTokens or checks that one stays below the
     * other.
     */
    public final Long usedContextTokens;
    /**
     * Non-null; hashCode starts from its hash and equals compares it first, so a changed message
     * list is the earliest mismatch equals can hit.
     */
    public final List messages;
    /**
     * Non-null list; copy$default types its replacement as ArrayList while the field and
     * constructor accept any List.
     */
    public final List sessions;
    /**
     * Compared by reference (==) in equals and dereferenced in hashCode, so it must be non-null.
     */
    public final ConnectionStatus connectionStatus;
    public final boolean isMainTurnBusy;
    public final String reasoningLevel;
    /**
     * Nullable total; may be null independently of usedContextTokens.
     */
    public final Long fullContextTokens;
    public final String reasoningWireLevel;
    public final String pendingReasoningLevel;
    public final String savingAttachmentPath;
    /**
     * Nullable Double compared through equals, so two NaN values count as equal while 0.0 and -0.0
     * count as different.
     */
    public final Double latestTps;
    public final UsageSnapshotResponse sessionUsage;
    public final List pendingAttachments;
    public final String composerTextToRestore;
    public final String pendingPrefillText;
    /**
     * Non-null map; equals compares it through Intrinsics.areEqual and hashCode uses its hashCode,
     * so maps with the same entries match.
     */
    public final Map slashUsageCounts;
    public final String reactionKind;
    /**
     * Primitive long, compared with == and hashed with Long.hashCode, which XORs the high and low
     * 32 bits: 1L hashes to 1, while 4294967297L (high word 1, low word 1) hashes to 0.
     */
    public final long reactionTriggerId;
    /**
     * Nullable; null contributes 0 to the hash.
     */
    public final SessionPatch btwState;
    public final SecretPrompt secretPrompt;
    /**
     * Non-null list; hashCode calls its hashCode directly.
     */
    public final List subagentIndicators;
    public final String inspectingSubagentId;
    public final SubagentTranscript subagentTranscript;
    /**
     * Non-null list; equals and hashCode both depend on its contents.
     */
    public final List todos;
    public final SudoPrompt sudoPrompt;
    public final VaultUnlockPrompt vaultUnlockPrompt;
    public final VaultSaveLoginPrompt vaultSaveLoginPrompt;
    public final VaultCodePrompt vaultCodePrompt;
    public final ReplyFailureProjection replyFailureProjection;
    public final String modelSwitchConfirmMessage;
    /**
     * Read together with isAgentTyping by isAgentTypingAndSessionReady.
     */
    public final boolean isSessionReady;
    public final boolean modelPickerLoading;
    public final boolean showModelProvider;
    /**
     * Non-null list, hashed directly like modelPickerPinned below.
     */
    public final List modelPickerProviders;
    /**
     * Non-null list; its content takes part in equals and hashCode.
     */
    public final List modelPickerPinned;
    public final boolean updateConfirmOpen;
    public final boolean typingEffectEnabled;
    public final boolean messageStatsEnabled;
    public final boolean showUserMessageTokens;
    public final boolean showAssistantMessageTokens;
    public final boolean showTokensPerSecond;
    public final String resumeError;
    public final boolean isResumeRetrying;
    /**
     * copy$default has no argument for this flag; the sign bit of mask1 (Integer.MIN_VALUE) keeps
     * it, and a clear bit resets it to false.
     */
    public final boolean showSessionPicker;
    /**
     * Plain int added to the hash as is, so a delay of 30 adds exactly 30 at its step.
     */
    public final int typingEffectDelayMs;
    public final boolean openHistoryRequested;
    public final boolean showModelPicker;

    static {
        $stable = 0;
        // Reads the companions so their classes are initialized together with this one.
        ModelCapabilities.Companion capabilitiesCompanion = ModelCapabilities.Companion;
        CommandCatalog.Companion catalogCompanion = CommandCatalog.Companion;
    }

    /**
     * Stores each argument unchanged, with no validation or copying. copy$default, hashCode,
     * equals and toString all follow this parameter order, not the field declaration order, so a
     * new field needs the same position in all five and a mask bit of its own; bits above 4096 in
     * mask3 are still free.
     */
    public ChatUiState(List messages, String currentSessionId, List sessions, String chatTitle, ConnectionStatus connectionStatus, boolean isAgentTyping, boolean isMainTurnBusy, boolean isSending, BusySendMode busySendMode, List pendingSends, boolean isThinking, String thinkingText, boolean isTranscribingVoiceNote, boolean isLoading, boolean isLoadingOlder, boolean hasOlderMessages, Integer maxToolCallsPerTurn, ChatMessage streamingMessage, String errorMessage, GatewayError replyFailure, ReplyFailureProjection replyFailureProjection, String backgroundCompleteMessage, String openError, String savingAttachmentPath, String openingAttachmentPath, PendingQuestion clarifyRequest, SudoPrompt sudoPrompt, SecretPrompt secretPrompt, VaultUnlockPrompt vaultUnlockPrompt, VaultSaveLoginPrompt vaultSaveLoginPrompt, VaultCodePrompt vaultCodePrompt, boolean showSessionPicker, boolean updateConfirmOpen, boolean typingEffectEnabled, int typingEffectDelayMs, boolean messageStatsEnabled, boolean showUserMessageTokens, boolean showAssistantMessageTokens, boolean showTokensPerSecond, boolean showModelProvider, CommandCatalog commandCatalog, Map slashUsageCounts, boolean openHistoryRequested, boolean showModelPicker, List modelPickerProviders, List modelPickerPinned, boolean modelPickerLoading, String modelSwitchConfirmMessage, String currentSessionModel, ModelCapabilities currentModelCapabilities, String reasoningLevel, String reasoningWireLevel, String pendingReasoningLevel, boolean fastMode, boolean isFastModeChanging, String terminalBackend, Long usedContextTokens, Long fullContextTokens, TokenUsage contextBreakdown, Integer compressionCount, boolean isCompressing, String compressionStatus, Double latestTps, UsageSnapshotResponse sessionUsage, List pendingAttachments, String composerTextToRestore, String reactionKind, long reactionTriggerId, SessionPatch btwState, List subagentIndicators, String inspectingSubagentId, SubagentTranscript subagentTranscript, List todos, boolean isSessionReady, String resumeError, boolean isResumeRetrying, String pendingPrefillText) {
        // No null checks run here; a null in a field that must be non-null is only noticed later,
        // when hashCode or equals dereferences it.
        this.messages = messages;
        this.currentSessionId = currentSessionId;
        this.sessions = sessions;
        this.chatTitle = chatTitle;
        this.connectionStatus = connectionStatus;
        this.isAgentTyping = isAgentTyping;
        this.isMainTurnBusy = isMainTurnBusy;
        this.isSending = isSending;
        this.busySendMode = busySendMode;
        this.pendingSends = pendingSends;
        this.isThinking = isThinking;
        this.thinkingText = thinkingText;
        this.isTranscribingVoiceNote = isTranscribingVoiceNote;
        this.isLoading = isLoading;
        this.isLoadingOlder = isLoadingOlder;
        this.hasOlderMessages = hasOlderMessages;
        this.maxToolCallsPerTurn = maxToolCallsPerTurn;
        this.streamingMessage = streamingMessage;
        this.errorMessage = errorMessage;
        this.replyFailure = replyFailure;
        this.replyFailureProjection = replyFailureProjection;
        this.backgroundCompleteMessage = backgroundCompleteMessage;
        this.openError = openError;
        this.savingAttachmentPath = savingAttachmentPath;
        this.openingAttachmentPath = openingAttachmentPath;
        this.clarifyRequest = clarifyRequest;
        this.sudoPrompt = sudoPrompt;
        this.secretPrompt = secretPrompt;
        this.vaultUnlockPrompt = vaultUnlockPrompt;
        this.vaultSaveLoginPrompt = vaultSaveLoginPrompt;
        this.vaultCodePrompt = vaultCodePrompt;
        this.showSessionPicker = showSessionPicker;
        this.updateConfirmOpen = updateConfirmOpen;
        this.typingEffectEnabled = typingEffectEnabled;
        this.typingEffectDelayMs = typingEffectDelayMs;
        this.messageStatsEnabled = messageStatsEnabled;
        this.showUserMessageTokens = showUserMessageTokens;
        this.showAssistantMessageTokens = showAssistantMessageTokens;
        this.showTokensPerSecond = showTokensPerSecond;
        this.showModelProvider = showModelProvider;
        this.commandCatalog = commandCatalog;
        this.slashUsageCounts = slashUsageCounts;
        this.openHistoryRequested = openHistoryRequested;
        this.showModelPicker = showModelPicker;
        this.modelPickerProviders = modelPickerProviders;
        this.modelPickerPinned = modelPickerPinned;
        this.modelPickerLoading = modelPickerLoading;
        this.modelSwitchConfirmMessage = modelSwitchConfirmMessage;
        this.currentSessionModel = currentSessionModel;
        this.currentModelCapabilities = currentModelCapabilities;
        this.reasoningLevel = reasoningLevel;
        this.reasoningWireLevel = reasoningWireLevel;
        this.pendingReasoningLevel = pendingReasoningLevel;
        this.fastMode = fastMode;
        this.isFastModeChanging = isFastModeChanging;
        this.terminalBackend = terminalBackend;
        this.usedContextTokens = usedContextTokens;
        this.fullContextTokens = fullContextTokens;
        this.contextBreakdown = contextBreakdown;
        this.compressionCount = compressionCount;
        this.isCompressing = isCompressing;
        this.compressionStatus = compressionStatus;
        this.latestTps = latestTps;
        this.sessionUsage = sessionUsage;
        this.pendingAttachments = pendingAttachments;
        this.composerTextToRestore = composerTextToRestore;
        this.reactionKind = reactionKind;
        this.reactionTriggerId = reactionTriggerId;
        this.btwState = btwState;
        this.subagentIndicators = subagentIndicators;
        this.inspectingSubagentId = inspectingSubagentId;
        this.subagentTranscript = subagentTranscript;
        this.todos = todos;
        this.isSessionReady = isSessionReady;
        this.resumeError = resumeError;
        this.isResumeRetrying = isResumeRetrying;
        this.pendingPrefillText = pendingPrefillText;
    }

    /**
     * Returns the stored flag; the pending toggle is reported separately by isFastModeChanging.
     */
    public final boolean getFastMode() {
        return this.fastMode;
    }

    /**
     * Nullable id; it is set or cleared independently of subagentTranscript.
     */
    public final String getInspectingSubagentId() {
        return this.inspectingSubagentId;
    }

    /**
     * Returns the nullable failure as stored; the derived replyFailureProjection has no getter
     * here and is read through its public field.
     */
    public final GatewayError getReplyFailure() {
        return this.replyFailure;
    }

    /**
     * True only when both flags are set; for example, typing true with isSessionReady false gives
     * false.
     */
    public final boolean isAgentTypingAndSessionReady() {
        return this.isAgentTyping && this.isSessionReady;
    }

    /**
     * Returns the stored list reference itself; no copy is made here, and the field is public as
     * well.
     */
    public final List getMessages() {
        return this.messages;
    }

    public final Map getSlashUsageCounts() {
        return this.slashUsageCounts;
    }

    public final boolean getModelPickerLoading() {
        return this.modelPickerLoading;
    }

    public final String getPendingReasoningLevel() {
        return this.pendingReasoningLevel;
    }

    /**
     * Returns the stored list reference, the same object that takes part in equals and hashCode.
     */
    public final List getPendingSends() {
        return this.pendingSends;
    }

    public final CommandCatalog getCommandCatalog() {
        return this.commandCatalog;
    }

    public final String getReactionKind() {
        return this.reactionKind;
    }

    /**
     * Returns the primitive value, so unlike the boxed fields it can never be null.
     */
    public final long getReactionTriggerId() {
        return this.reactionTriggerId;
    }

    public final String getReasoningLevel() {
        return this.reasoningLevel;
    }

    public final Integer getCompressionCount() {
        return this.compressionCount;
    }

    public final String getReasoningWireLevel() {
        return this.reasoningWireLevel;
    }

    public final List getModelPickerPinned() {
        return this.modelPickerPinned;
    }

    /**
     * Named getIsLoading, while the fast-mode flag below is read by isFastModeChanging; callers
     * must use each name as it stands.
     */
    public final boolean getIsLoading() {
        return this.isLoading;
    }

    public final boolean getIsMainTurnBusy() {
        return this.isMainTurnBusy;
    }

    public final boolean getIsAgentTyping() {
        return this.isAgentTyping;
    }

    public final boolean getShowModelProvider() {
        return this.showModelProvider;
    }

    public final SubagentTranscript getSubagentTranscript() {
        return this.subagentTranscript;
    }

    /**
     * Builds a new state, taking each field from state or from its argument by one bit: mask1
     * covers the first 32 constructor fields (bit 1 for messages up to the sign bit for
     * showSessionPicker), mask2 the next 32, mask3 the last 13 (bits 1 to 4096). isThinking,
     * thinkingText, streamingMessage and showSessionPicker have no argument. Example: mask1 = 9
     * (bits 1 and 8) with mask2 and mask3 at 0 keeps messages and chatTitle, takes every other
     * field from its argument, and resets isThinking to false, thinkingText to empty,
     * streamingMessage to null and showSessionPicker to false.
     */
    public static ChatUiState copy$default(ChatUiState state, List messages, String currentSessionId, ArrayList sessions, String chatTitle, ConnectionStatus connectionStatus, boolean isAgentTyping, boolean isMainTurnBusy, boolean isSending, BusySendMode busySendMode, ArrayList pendingSends, boolean isTranscribingVoiceNote, boolean isLoading, boolean isLoadingOlder, boolean hasOlderMessages, Integer maxToolCallsPerTurn, String errorMessage, GatewayError replyFailure, ReplyFailureProjection replyFailureProjection, String backgroundCompleteMessage, String openError, String savingAttachmentPath, String openingAttachmentPath, PendingQuestion clarifyRequest, SudoPrompt sudoPrompt, SecretPrompt secretPrompt, VaultUnlockPrompt vaultUnlockPrompt, VaultSaveLoginPrompt vaultSaveLoginPrompt, VaultCodePrompt vaultCodePrompt, boolean updateConfirmOpen, boolean typingEffectEnabled, int typingEffectDelayMs, boolean messageStatsEnabled, boolean showUserMessageTokens, boolean showAssistantMessageTokens, boolean showTokensPerSecond, boolean showModelProvider, CommandCatalog commandCatalog, Map slashUsageCounts, boolean openHistoryRequested, boolean showModelPicker, List modelPickerProviders, List modelPickerPinned, boolean modelPickerLoading, String modelSwitchConfirmMessage, String currentSessionModel, ModelCapabilities currentModelCapabilities, String reasoningLevel, String reasoningWireLevel, String pendingReasoningLevel, boolean fastMode, boolean isFastModeChanging, String terminalBackend, Long usedContextTokens, Long fullContextTokens, TokenUsage contextBreakdown, Integer compressionCount, boolean isCompressing, String compressionStatus, Double latestTps, UsageSnapshotResponse sessionUsage, List pendingAttachments, String composerTextToRestore, String reactionKind, long reactionTriggerId, SessionPatch btwState, List subagentIndicators, String inspectingSubagentId, SubagentTranscript subagentTranscript, List todos, boolean isSessionReady, String resumeError, boolean isResumeRetrying, String pendingPrefillText, int mask1, int mask2, int mask3) {
        // A set bit keeps the field of state; fields without a parameter otherwise take their defaults.
        return new ChatUiState(
                (mask1 & 1) != 0 ? state.messages : messages,
                (mask1 & 2) != 0 ? state.currentSessionId : currentSessionId,
                (mask1 & 4) != 0 ? state.sessions : sessions,
                (mask1 & 8) != 0 ? state.chatTitle : chatTitle,
                (mask1 & 16) != 0 ? state.connectionStatus : connectionStatus,
                (mask1 & 32) != 0 ? state.isAgentTyping : isAgentTyping,
                (mask1 & 64) != 0 ? state.isMainTurnBusy : isMainTurnBusy,
                (mask1 & 128) != 0 ? state.isSending : isSending,
                (mask1 & 256) != 0 ? state.busySendMode : busySendMode,
                (mask1 & 512) != 0 ? state.pendingSends : pendingSends,
                (mask1 & 1024) != 0 ? state.isThinking : false,
                (mask1 & 2048) != 0 ? state.thinkingText : "",
                (mask1 & 4096) != 0 ? state.isTranscribingVoiceNote : isTranscribingVoiceNote,
                (mask1 & 8192) != 0 ? state.isLoading : isLoading,
                (mask1 & 16384) != 0 ? state.isLoadingOlder : isLoadingOlder,
                (mask1 & 32768) != 0 ? state.hasOlderMessages : hasOlderMessages,
                (mask1 & 65536) != 0 ? state.maxToolCallsPerTurn : maxToolCallsPerTurn,
                (mask1 & 131072) != 0 ? state.streamingMessage : null,
                (mask1 & 262144) != 0 ? state.errorMessage : errorMessage,
                (mask1 & 524288) != 0 ? state.replyFailure : replyFailure,
                (mask1 & 1048576) != 0 ? state.replyFailureProjection : replyFailureProjection,
                (mask1 & 2097152) != 0 ? state.backgroundCompleteMessage : backgroundCompleteMessage,
                (mask1 & 4194304) != 0 ? state.openError : openError,
                (mask1 & 8388608) != 0 ? state.savingAttachmentPath : savingAttachmentPath,
                (mask1 & 16777216) != 0 ? state.openingAttachmentPath : openingAttachmentPath,
                (mask1 & 33554432) != 0 ? state.clarifyRequest : clarifyRequest,
                (mask1 & 67108864) != 0 ? state.sudoPrompt : sudoPrompt,
                (mask1 & 134217728) != 0 ? state.secretPrompt : secretPrompt,
                (mask1 & 268435456) != 0 ? state.vaultUnlockPrompt : vaultUnlockPrompt,
                (mask1 & 536870912) != 0 ? state.vaultSaveLoginPrompt : vaultSaveLoginPrompt,
                (mask1 & 1073741824) != 0 ? state.vaultCodePrompt : vaultCodePrompt,
                (mask1 & Integer.MIN_VALUE) != 0 ? state.showSessionPicker : false,
                (mask2 & 1) != 0 ? state.updateConfirmOpen : updateConfirmOpen,
                (mask2 & 2) != 0 ? state.typingEffectEnabled : typingEffectEnabled,
                (mask2 & 4) != 0 ? state.typingEffectDelayMs : typingEffectDelayMs,
                (mask2 & 8) != 0 ? state.messageStatsEnabled : messageStatsEnabled,
                (mask2 & 16) != 0 ? state.showUserMessageTokens : showUserMessageTokens,
                (mask2 & 32) != 0 ? state.showAssistantMessageTokens : showAssistantMessageTokens,
                (mask2 & 64) != 0 ? state.showTokensPerSecond : showTokensPerSecond,
                (mask2 & 128) != 0 ? state.showModelProvider : showModelProvider,
                (mask2 & 256) != 0 ? state.commandCatalog : commandCatalog,
                (mask2 & 512) != 0 ? state.slashUsageCounts : slashUsageCounts,
                (mask2 & 1024) != 0 ? state.openHistoryRequested : openHistoryRequested,
                (mask2 & 2048) != 0 ? state.showModelPicker : showModelPicker,
                (mask2 & 4096) != 0 ? state.modelPickerProviders : modelPickerProviders,
                (mask2 & 8192) != 0 ? state.modelPickerPinned : modelPickerPinned,
                (mask2 & 16384) != 0 ? state.modelPickerLoading : modelPickerLoading,
                (mask2 & 32768) != 0 ? state.modelSwitchConfirmMessage : modelSwitchConfirmMessage,
                (mask2 & 65536) != 0 ? state.currentSessionModel : currentSessionModel,
                (mask2 & 131072) != 0 ? state.currentModelCapabilities : currentModelCapabilities,
                (mask2 & 262144) != 0 ? state.reasoningLevel : reasoningLevel,
                (mask2 & 524288) != 0 ? state.reasoningWireLevel : reasoningWireLevel,
                (mask2 & 1048576) != 0 ? state.pendingReasoningLevel : pendingReasoningLevel,
                (mask2 & 2097152) != 0 ? state.fastMode : fastMode,
                (mask2 & 4194304) != 0 ? state.isFastModeChanging : isFastModeChanging,
                (mask2 & 8388608) != 0 ? state.terminalBackend : terminalBackend,
                (mask2 & 16777216) != 0 ? state.usedContextTokens : usedContextTokens,
                (mask2 & 33554432) != 0 ? state.fullContextTokens : fullContextTokens,
                (mask2 & 67108864) != 0 ? state.contextBreakdown : contextBreakdown,
                (mask2 & 134217728) != 0 ? state.compressionCount : compressionCount,
                (mask2 & 268435456) != 0 ? state.isCompressing : isCompressing,
                (mask2 & 536870912) != 0 ? state.compressionStatus : compressionStatus,
                (mask2 & 1073741824) != 0 ? state.latestTps : latestTps,
                (mask2 & Integer.MIN_VALUE) != 0 ? state.sessionUsage : sessionUsage,
                (mask3 & 1) != 0 ? state.pendingAttachments : pendingAttachments,
                (mask3 & 2) != 0 ? state.composerTextToRestore : composerTextToRestore,
                (mask3 & 4) != 0 ? state.reactionKind : reactionKind,
                (mask3 & 8) != 0 ? state.reactionTriggerId : reactionTriggerId,
                (mask3 & 16) != 0 ? state.btwState : btwState,
                (mask3 & 32) != 0 ? state.subagentIndicators : subagentIndicators,
                (mask3 & 64) != 0 ? state.inspectingSubagentId : inspectingSubagentId,
                (mask3 & 128) != 0 ? state.subagentTranscript : subagentTranscript,
                (mask3 & 256) != 0 ? state.todos : todos,
                (mask3 & 512) != 0 ? state.isSessionReady : isSessionReady,
                (mask3 & 1024) != 0 ? state.resumeError : resumeError,
                (mask3 & 2048) != 0 ? state.isResumeRetrying : isResumeRetrying,
                (mask3 & 4096) != 0 ? state.pendingPrefillText : pendingPrefillText);
    }

    /**
     * Returns the stored flag; named without the get prefix, unlike getIsLoading and the other
     * boolean getters.
     */
    public final boolean isFastModeChanging() {
        return this.isFastModeChanging;
    }

    /**
     * Folds every field into one int by result = result * 31 + fieldHash in constructor order. It
     * covers the same fields equals compares, so states that equals accepts also get the same
     * hash.
     */
    @Override
    public final int hashCode() {
        // Starts from the hash of messages rather than 0; messages hashing to 5 with a null
        // currentSessionId gives 5 * 31 + 0 = 155 after the next step.
        int result = this.messages.hashCode();
        // Nullable fields add 0 when null; from here on every nullable field uses the same
        // pattern.
        result = result * 31 + (this.currentSessionId == null ? 0 : this.currentSessionId.hashCode());
        // sessions is dereferenced without a null check, so a null list throws
        // NullPointerException here.
        result = result * 31 + this.sessions.hashCode();
        result = result * 31 + this.chatTitle.hashCode();
        result = result * 31 + this.connectionStatus.hashCode();
        // Boolean.hashCode gives 1231 for true and 1237 for false, so flipping any flag changes
        // the hash.
        result = result * 31 + Boolean.hashCode(this.isAgentTyping);
        result = result * 31 + Boolean.hashCode(this.isMainTurnBusy);
        result = result * 31 + Boolean.hashCode(this.isSending);
        result = result * 31 + this.busySendMode.hashCode();
        result = result * 31 + this.pendingSends.hashCode();
        result = result * 31 + Boolean.hashCode(this.isThinking);
        // thinkingText must be non-null at this step; copy$default supplies an empty string rather
        // than null.
        result = result * 31 + this.thinkingText.hashCode();
        result = result * 31 + Boolean.hashCode(this.isTranscribingVoiceNote);
        result = result * 31 + Boolean.hashCode(this.isLoading);
        result = result * 31 + Boolean.hashCode(this.isLoadingOlder);
        result = result * 31 + Boolean.hashCode(this.hasOlderMessages);
        result = result * 31 + (this.maxToolCallsPerTurn == null ? 0 : this.maxToolCallsPerTurn.hashCode());
        result = result * 31 + (this.streamingMessage == null ? 0 : this.streamingMessage.hashCode());
        result = result * 31 + (this.errorMessage == null ? 0 : this.errorMessage.hashCode());
        result = result * 31 + (this.replyFailure == null ? 0 : this.replyFailure.hashCode());
        result = result * 31 + (this.replyFailureProjection == null ? 0 : this.replyFailureProjection.hashCode());
        result = result * 31 + (this.backgroundCompleteMessage == null ? 0 : this.backgroundCompleteMessage.hashCode());
        result = result * 31 + (this.openError == null ? 0 : this.openError.hashCode());
        result = result * 31 + (this.savingAttachmentPath == null ? 0 : this.savingAttachmentPath.hashCode());
        result = result * 31 + (this.openingAttachmentPath == null ? 0 : this.openingAttachmentPath.hashCode());
        result = result * 31 + (this.clarifyRequest == null ? 0 : this.clarifyRequest.hashCode());
        result = result * 31 + (this.sudoPrompt == null ? 0 : this.sudoPrompt.hashCode());
        result = result * 31 + (this.secretPrompt == null ? 0 : this.secretPrompt.hashCode());
        result = result * 31 + (this.vaultUnlockPrompt == null ? 0 : this.vaultUnlockPrompt.hashCode());
        result = result * 31 + (this.vaultSaveLoginPrompt == null ? 0 : this.vaultSaveLoginPrompt.hashCode());
        result = result * 31 + (this.vaultCodePrompt == null ? 0 : this.vaultCodePrompt.hashCode());
        result = result * 31 + Boolean.hashCode(this.showSessionPicker);
        result = result * 31 + Boolean.hashCode(this.updateConfirmOpen);
        result = result * 31 + Boolean.hashCode(this.typingEffectEnabled);
        // The int delay is added directly, without a hash call, since an int is already its own
        // hash.
        result = result * 31 + this.typingEffectDelayMs;
        result = result * 31 + Boolean.hashCode(this.messageStatsEnabled);
        result = result * 31 + Boolean.hashCode(this.showUserMessageTokens);
        result = result * 31 + Boolean.hashCode(this.showAssistantMessageTokens);
        result = result * 31 + Boolean.hashCode(this.showTokensPerSecond);
        result = result * 31 + Boolean.hashCode(this.showModelProvider);
        // commandCatalog is dereferenced here; a null catalog makes hashCode throw.
        result = result * 31 + this.commandCatalog.hashCode();
        result = result * 31 + this.slashUsageCounts.hashCode();
        result = result * 31 + Boolean.hashCode(this.openHistoryRequested);
        result = result * 31 + Boolean.hashCode(this.showModelPicker);
        result = result * 31 + this.modelPickerProviders.hashCode();
        result = result * 31 + this.modelPickerPinned.hashCode();
        result = result * 31 + Boolean.hashCode(this.modelPickerLoading);
        result = result * 31 + (this.modelSwitchConfirmMessage == null ? 0 : this.modelSwitchConfirmMessage.hashCode());
        result = result * 31 + (this.currentSessionModel == null ? 0 : this.currentSessionModel.hashCode());
        result = result * 31 + (this.currentModelCapabilities == null ? 0 : this.currentModelCapabilities.hashCode());
        result = result * 31 + (this.reasoningLevel == null ? 0 : this.reasoningLevel.hashCode());
        result = result * 31 + (this.reasoningWireLevel == null ? 0 : this.reasoningWireLevel.hashCode());
        result = result * 31 + (this.pendingReasoningLevel == null ? 0 : this.pendingReasoningLevel.hashCode());
        result = result * 31 + Boolean.hashCode(this.fastMode);
        result = result * 31 + Boolean.hashCode(this.isFastModeChanging);
        result = result * 31 + (this.terminalBackend == null ? 0 : this.terminalBackend.hashCode());
        result = result * 31 + (this.usedContextTokens == null ? 0 : this.usedContextTokens.hashCode());
        result = result * 31 + (this.fullContextTokens == null ? 0 : this.fullContextTokens.hashCode());
        result = result * 31 + (this.contextBreakdown == null ? 0 : this.contextBreakdown.hashCode());
        result = result * 31 + (this.compressionCount == null ? 0 : this.compressionCount.hashCode());
        result = result * 31 + Boolean.hashCode(this.isCompressing);
        result = result * 31 + (this.compressionStatus == null ? 0 : this.compressionStatus.hashCode());
        result = result * 31 + (this.latestTps == null ? 0 : this.latestTps.hashCode());
        result = result * 31 + (this.sessionUsage == null ? 0 : this.sessionUsage.hashCode());
        // pendingAttachments is dereferenced directly, like the other required lists.
        result = result * 31 + this.pendingAttachments.hashCode();
        result = result * 31 + (this.composerTextToRestore == null ? 0 : this.composerTextToRestore.hashCode());
        result = result * 31 + (this.reactionKind == null ? 0 : this.reactionKind.hashCode());
        // Long.hashCode folds the two 32-bit halves together, so values that differ only in a way
        // that cancels under XOR collide.
        result = result * 31 + Long.hashCode(this.reactionTriggerId);
        result = result * 31 + (this.btwState == null ? 0 : this.btwState.hashCode());
        result = result * 31 + this.subagentIndicators.hashCode();
        result = result * 31 + (this.inspectingSubagentId == null ? 0 : this.inspectingSubagentId.hashCode());
        result = result * 31 + (this.subagentTranscript == null ? 0 : this.subagentTranscript.hashCode());
        result = result * 31 + this.todos.hashCode();
        result = result * 31 + Boolean.hashCode(this.isSessionReady);
        result = result * 31 + (this.resumeError == null ? 0 : this.resumeError.hashCode());
        result = result * 31 + Boolean.hashCode(this.isResumeRetrying);
        // The multiply by 31 overflows and wraps in int arithmetic throughout; that only changes
        // the hash value and never throws.
        return result * 31 + (this.pendingPrefillText != null ? this.pendingPrefillText.hashCode() : 0);
    }

    /**
     * Compares field by field in constructor order and stops at the first mismatch, so cheap early
     * fields such as messages and currentSessionId decide most unequal cases quickly.
     */
    @Override
    public final boolean equals(Object other) {
        // The same reference is equal without reading any field.
        if (this == other) {
            return true;
        }
        // instanceof also rejects null; because the class is final, no subclass can make equals
        // asymmetric.
        if (!(other instanceof ChatUiState)) {
            return false;
        }
        // The cast cannot fail after the instanceof check above.
        ChatUiState chatUiState = (ChatUiState) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals. chatTitle,
        // thinkingText and commandCatalog call equals directly on this side, and connectionStatus,
        // busySendMode, reactionTriggerId and the primitive flags use ==. The boxed Long, Integer
        // and Double fields compare by value through equals.
        return Intrinsics.areEqual(this.messages, chatUiState.messages) && Intrinsics.areEqual(this.currentSessionId, chatUiState.currentSessionId) && Intrinsics.areEqual(this.sessions, chatUiState.sessions) && this.chatTitle.equals(chatUiState.chatTitle) && this.connectionStatus == chatUiState.connectionStatus && this.isAgentTyping == chatUiState.isAgentTyping && this.isMainTurnBusy == chatUiState.isMainTurnBusy && this.isSending == chatUiState.isSending && this.busySendMode == chatUiState.busySendMode && Intrinsics.areEqual(this.pendingSends, chatUiState.pendingSends) && this.isThinking == chatUiState.isThinking && this.thinkingText.equals(chatUiState.thinkingText) && this.isTranscribingVoiceNote == chatUiState.isTranscribingVoiceNote && this.isLoading == chatUiState.isLoading && this.isLoadingOlder == chatUiState.isLoadingOlder && this.hasOlderMessages == chatUiState.hasOlderMessages && Intrinsics.areEqual(this.maxToolCallsPerTurn, chatUiState.maxToolCallsPerTurn) && Intrinsics.areEqual(this.streamingMessage, chatUiState.streamingMessage) && Intrinsics.areEqual(this.errorMessage, chatUiState.errorMessage) && Intrinsics.areEqual(this.replyFailure, chatUiState.replyFailure) && Intrinsics.areEqual(this.replyFailureProjection, chatUiState.replyFailureProjection) && Intrinsics.areEqual(this.backgroundCompleteMessage, chatUiState.backgroundCompleteMessage) && Intrinsics.areEqual(this.openError, chatUiState.openError) && Intrinsics.areEqual(this.savingAttachmentPath, chatUiState.savingAttachmentPath) && Intrinsics.areEqual(this.openingAttachmentPath, chatUiState.openingAttachmentPath) && Intrinsics.areEqual(this.clarifyRequest, chatUiState.clarifyRequest) && Intrinsics.areEqual(this.sudoPrompt, chatUiState.sudoPrompt) && Intrinsics.areEqual(this.secretPrompt, chatUiState.secretPrompt) && Intrinsics.areEqual(this.vaultUnlockPrompt, chatUiState.vaultUnlockPrompt) && Intrinsics.areEqual(this.vaultSaveLoginPrompt, chatUiState.vaultSaveLoginPrompt) && Intrinsics.areEqual(this.vaultCodePrompt, chatUiState.vaultCodePrompt) && this.showSessionPicker == chatUiState.showSessionPicker && this.updateConfirmOpen == chatUiState.updateConfirmOpen && this.typingEffectEnabled == chatUiState.typingEffectEnabled && this.typingEffectDelayMs == chatUiState.typingEffectDelayMs && this.messageStatsEnabled == chatUiState.messageStatsEnabled && this.showUserMessageTokens == chatUiState.showUserMessageTokens && this.showAssistantMessageTokens == chatUiState.showAssistantMessageTokens && this.showTokensPerSecond == chatUiState.showTokensPerSecond && this.showModelProvider == chatUiState.showModelProvider && this.commandCatalog.equals(chatUiState.commandCatalog) && Intrinsics.areEqual(this.slashUsageCounts, chatUiState.slashUsageCounts) && this.openHistoryRequested == chatUiState.openHistoryRequested && this.showModelPicker == chatUiState.showModelPicker && Intrinsics.areEqual(this.modelPickerProviders, chatUiState.modelPickerProviders) && Intrinsics.areEqual(this.modelPickerPinned, chatUiState.modelPickerPinned) && this.modelPickerLoading == chatUiState.modelPickerLoading && Intrinsics.areEqual(this.modelSwitchConfirmMessage, chatUiState.modelSwitchConfirmMessage) && Intrinsics.areEqual(this.currentSessionModel, chatUiState.currentSessionModel) && Intrinsics.areEqual(this.currentModelCapabilities, chatUiState.currentModelCapabilities) && Intrinsics.areEqual(this.reasoningLevel, chatUiState.reasoningLevel) && Intrinsics.areEqual(this.reasoningWireLevel, chatUiState.reasoningWireLevel) && Intrinsics.areEqual(this.pendingReasoningLevel, chatUiState.pendingReasoningLevel) && this.fastMode == chatUiState.fastMode && this.isFastModeChanging == chatUiState.isFastModeChanging && Intrinsics.areEqual(this.terminalBackend, chatUiState.terminalBackend) && Intrinsics.areEqual(this.usedContextTokens, chatUiState.usedContextTokens) && Intrinsics.areEqual(this.fullContextTokens, chatUiState.fullContextTokens) && Intrinsics.areEqual(this.contextBreakdown, chatUiState.contextBreakdown) && Intrinsics.areEqual(this.compressionCount, chatUiState.compressionCount) && this.isCompressing == chatUiState.isCompressing && Intrinsics.areEqual(this.compressionStatus, chatUiState.compressionStatus) && Intrinsics.areEqual(this.latestTps, chatUiState.latestTps) && Intrinsics.areEqual(this.sessionUsage, chatUiState.sessionUsage) && Intrinsics.areEqual(this.pendingAttachments, chatUiState.pendingAttachments) && Intrinsics.areEqual(this.composerTextToRestore, chatUiState.composerTextToRestore) && Intrinsics.areEqual(this.reactionKind, chatUiState.reactionKind) && this.reactionTriggerId == chatUiState.reactionTriggerId && Intrinsics.areEqual(this.btwState, chatUiState.btwState) && Intrinsics.areEqual(this.subagentIndicators, chatUiState.subagentIndicators) && Intrinsics.areEqual(this.inspectingSubagentId, chatUiState.inspectingSubagentId) && Intrinsics.areEqual(this.subagentTranscript, chatUiState.subagentTranscript) && Intrinsics.areEqual(this.todos, chatUiState.todos) && this.isSessionReady == chatUiState.isSessionReady && Intrinsics.areEqual(this.resumeError, chatUiState.resumeError) && this.isResumeRetrying == chatUiState.isResumeRetrying && Intrinsics.areEqual(this.pendingPrefillText, chatUiState.pendingPrefillText);
    }

    /**
     * Builds the text from scratch on every call rather than caching it, so a large message list
     * is rendered in full each time.
     */
    @Override
    public final String toString() {
        // Lists each field as name=value in constructor order; nulls print as null, and lists,
        // maps and nested objects use their own toString.
        return "ChatUiState(messages=" + this.messages + ", currentSessionId=" + this.currentSessionId + ", sessions=" + this.sessions + ", chatTitle=" + this.chatTitle + ", connectionStatus=" + this.connectionStatus + ", isAgentTyping=" + this.isAgentTyping + ", isMainTurnBusy=" + this.isMainTurnBusy + ", isSending=" + this.isSending + ", busySendMode=" + this.busySendMode + ", pendingSends=" + this.pendingSends + ", isThinking=" + this.isThinking + ", thinkingText=" + this.thinkingText + ", isTranscribingVoiceNote=" + this.isTranscribingVoiceNote + ", isLoading=" + this.isLoading + ", isLoadingOlder=" + this.isLoadingOlder + ", hasOlderMessages=" + this.hasOlderMessages + ", maxToolCallsPerTurn=" + this.maxToolCallsPerTurn + ", streamingMessage=" + this.streamingMessage + ", errorMessage=" + this.errorMessage + ", replyFailure=" + this.replyFailure + ", replyFailureProjection=" + this.replyFailureProjection + ", backgroundCompleteMessage=" + this.backgroundCompleteMessage + ", openError=" + this.openError + ", savingAttachmentPath=" + this.savingAttachmentPath + ", openingAttachmentPath=" + this.openingAttachmentPath + ", clarifyRequest=" + this.clarifyRequest + ", sudoPrompt=" + this.sudoPrompt + ", secretPrompt=" + this.secretPrompt + ", vaultUnlockPrompt=" + this.vaultUnlockPrompt + ", vaultSaveLoginPrompt=" + this.vaultSaveLoginPrompt + ", vaultCodePrompt=" + this.vaultCodePrompt + ", showSessionPicker=" + this.showSessionPicker + ", updateConfirmOpen=" + this.updateConfirmOpen + ", typingEffectEnabled=" + this.typingEffectEnabled + ", typingEffectDelayMs=" + this.typingEffectDelayMs + ", messageStatsEnabled=" + this.messageStatsEnabled + ", showUserMessageTokens=" + this.showUserMessageTokens + ", showAssistantMessageTokens=" + this.showAssistantMessageTokens + ", showTokensPerSecond=" + this.showTokensPerSecond + ", showModelProvider=" + this.showModelProvider + ", commandCatalog=" + this.commandCatalog + ", slashUsageCounts=" + this.slashUsageCounts + ", openHistoryRequested=" + this.openHistoryRequested + ", showModelPicker=" + this.showModelPicker + ", modelPickerProviders=" + this.modelPickerProviders + ", modelPickerPinned=" + this.modelPickerPinned + ", modelPickerLoading=" + this.modelPickerLoading + ", modelSwitchConfirmMessage=" + this.modelSwitchConfirmMessage + ", currentSessionModel=" + this.currentSessionModel + ", currentModelCapabilities=" + this.currentModelCapabilities + ", reasoningLevel=" + this.reasoningLevel + ", reasoningWireLevel=" + this.reasoningWireLevel + ", pendingReasoningLevel=" + this.pendingReasoningLevel + ", fastMode=" + this.fastMode + ", isFastModeChanging=" + this.isFastModeChanging + ", terminalBackend=" + this.terminalBackend + ", usedContextTokens=" + this.usedContextTokens + ", fullContextTokens=" + this.fullContextTokens + ", contextBreakdown=" + this.contextBreakdown + ", compressionCount=" + this.compressionCount + ", isCompressing=" + this.isCompressing + ", compressionStatus=" + this.compressionStatus + ", latestTps=" + this.latestTps + ", sessionUsage=" + this.sessionUsage + ", pendingAttachments=" + this.pendingAttachments + ", composerTextToRestore=" + this.composerTextToRestore + ", reactionKind=" + this.reactionKind + ", reactionTriggerId=" + this.reactionTriggerId + ", btwState=" + this.btwState + ", subagentIndicators=" + this.subagentIndicators + ", inspectingSubagentId=" + this.inspectingSubagentId + ", subagentTranscript=" + this.subagentTranscript + ", todos=" + this.todos + ", isSessionReady=" + this.isSessionReady + ", resumeError=" + this.resumeError + ", isResumeRetrying=" + this.isResumeRetrying + ", pendingPrefillText=" + this.pendingPrefillText + ")";
    }
}
