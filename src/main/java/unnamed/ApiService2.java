/*
 * Declares the HTTP contract for a control dashboard's REST API, which Retrofit turns into a
 * runtime proxy where each abstract method sends one request to a path relative to the Retrofit
 * base URL. Every endpoint method takes a Kotlin Continuation and returns Object, so it is a
 * suspend function seen from Java, and its result is wrapped in a retrofit2 Response so callers
 * read the status code and error body themselves instead of getting an exception for non-2xx
 * replies. The interface holds no state of its own. The two static helpers fill in default
 * arguments from a bitmask and then delegate to the matching endpoint method, passing the caller's
 * continuation through unchanged.
 */
package unnamed;

import com.m57.hermescontrol.data.model.AchievementsResponse;
import com.m57.hermescontrol.data.model.ActionResponse;
import com.m57.hermescontrol.data.model.ActionStatusResponse;
import com.m57.hermescontrol.data.model.ActiveProfileResponse;
import com.m57.hermescontrol.data.model.AddMcpServerRequest;
import com.m57.hermescontrol.data.model.AgentPluginInstallBody;
import com.m57.hermescontrol.data.model.AnalyticsResponse;
import com.m57.hermescontrol.data.model.AudioTranscriptionRequest;
import com.m57.hermescontrol.data.model.AudioTranscriptionResponse;
import com.m57.hermescontrol.data.model.AuxiliaryModelsResponse;
import com.m57.hermescontrol.data.model.BackupTriggerRequest;
import com.m57.hermescontrol.data.model.BulkDeleteRequest;
import com.m57.hermescontrol.data.model.BulkDeleteResponse;
import com.m57.hermescontrol.data.model.CheckpointsResponse;
import com.m57.hermescontrol.data.model.ConfigSchemaResponse;
import com.m57.hermescontrol.data.model.ConfigUpdateRequest;
import com.m57.hermescontrol.data.model.CreateCronJobRequest;
import com.m57.hermescontrol.data.model.CreateProfileRequest;
import com.m57.hermescontrol.data.model.CreateWebhookRequest;
import com.m57.hermescontrol.data.model.CredentialPoolAddRequest;
import com.m57.hermescontrol.data.model.CredentialPoolResponse;
import com.m57.hermescontrol.data.model.CronBlueprintListResponse;
import com.m57.hermescontrol.data.model.CronJob;
import com.m57.hermescontrol.data.model.CuratorResponse;
import com.m57.hermescontrol.data.model.DebugShareRequest;
import com.m57.hermescontrol.data.model.DebugShareResponse;
import com.m57.hermescontrol.data.model.DeleteWebhookResponse;
import com.m57.hermescontrol.data.model.DeliveryTargetsResponse;
import com.m57.hermescontrol.data.model.DoctorResponse;
import com.m57.hermescontrol.data.model.EmptySessionsCountResponse;
import com.m57.hermescontrol.data.model.EmptySessionsDeleteResponse;
import com.m57.hermescontrol.data.model.EnvVarConfig;
import com.m57.hermescontrol.data.model.EnvVarDeleteRequest;
import com.m57.hermescontrol.data.model.EnvVarRevealRequest;
import com.m57.hermescontrol.data.model.EnvVarRevealResponse;
import com.m57.hermescontrol.data.model.EnvVarUpdate;
import com.m57.hermescontrol.data.model.GatewayMigrationPlan;
import com.m57.hermescontrol.data.model.GatewayMigrationStartResponse;
import com.m57.hermescontrol.data.model.HookCreateRequest;
import com.m57.hermescontrol.data.model.HookDeleteRequest;
import com.m57.hermescontrol.data.model.HookResponse;
import com.m57.hermescontrol.data.model.InstantiateBlueprintRequest;
import com.m57.hermescontrol.data.model.LearningGraphResponse;
import com.m57.hermescontrol.data.model.LogResponse;
import com.m57.hermescontrol.data.model.ManagedDirectoryCreate;
import com.m57.hermescontrol.data.model.ManagedFileActionResponse;
import com.m57.hermescontrol.data.model.ManagedFileDelete;
import com.m57.hermescontrol.data.model.ManagedFileRead;
import com.m57.hermescontrol.data.model.ManagedFilesListResponse;
import com.m57.hermescontrol.data.model.McpCatalogInstallRequest;
import com.m57.hermescontrol.data.model.McpCatalogResponse;
import com.m57.hermescontrol.data.model.McpOAuthFlowResponse;
import com.m57.hermescontrol.data.model.McpServer;
import com.m57.hermescontrol.data.model.McpServerTestResponse;
import com.m57.hermescontrol.data.model.McpServerToggleRequest;
import com.m57.hermescontrol.data.model.McpServerUpdateRequest;
import com.m57.hermescontrol.data.model.McpServersResponse;
import com.m57.hermescontrol.data.model.MemoryProviderConfigResponse;
import com.m57.hermescontrol.data.model.MemoryProviderConfigUpdateRequest;
import com.m57.hermescontrol.data.model.MemoryProviderConfigUpdateResponse;
import com.m57.hermescontrol.data.model.MemoryProviderSetupRequest;
import com.m57.hermescontrol.data.model.MemoryProviderSetupResponse;
import com.m57.hermescontrol.data.model.MemoryResetRequest;
import com.m57.hermescontrol.data.model.MemoryResetResponse;
import com.m57.hermescontrol.data.model.MemoryResponse;
import com.m57.hermescontrol.data.model.MessagingPlatformResponse;
import com.m57.hermescontrol.data.model.MessagingPlatformTestResult;
import com.m57.hermescontrol.data.model.MessagingPlatformUpdate;
import com.m57.hermescontrol.data.model.MessagingPlatformUpdateResponse;
import com.m57.hermescontrol.data.model.MoaConfigResponse;
import com.m57.hermescontrol.data.model.ModelAssignmentRequest;
import com.m57.hermescontrol.data.model.ModelAssignmentResponse;
import com.m57.hermescontrol.data.model.ModelInfoResponse;
import com.m57.hermescontrol.data.model.ModelOptionsResponse;
import com.m57.hermescontrol.data.model.ModelsAnalyticsResponse;
import com.m57.hermescontrol.data.model.OAuthCancelResponse;
import com.m57.hermescontrol.data.model.OAuthPollResponse;
import com.m57.hermescontrol.data.model.OAuthProvidersResponse;
import com.m57.hermescontrol.data.model.OAuthStartResponse;
import com.m57.hermescontrol.data.model.OAuthSubmitRequest;
import com.m57.hermescontrol.data.model.OAuthSubmitResponse;
import com.m57.hermescontrol.data.model.PairingApproveRequest;
import com.m57.hermescontrol.data.model.PairingResponse;
import com.m57.hermescontrol.data.model.PairingRevokeRequest;
import com.m57.hermescontrol.data.model.PluginCatalogResponse;
import com.m57.hermescontrol.data.model.PluginProvidersPutRequest;
import com.m57.hermescontrol.data.model.PluginUpdateRequest;
import com.m57.hermescontrol.data.model.PluginUpdateResult;
import com.m57.hermescontrol.data.model.PluginsHubResponse;
import com.m57.hermescontrol.data.model.PortalResponse;
import com.m57.hermescontrol.data.model.ProfileDescribeAutoRequest;
import com.m57.hermescontrol.data.model.ProfileDescribeAutoResponse;
import com.m57.hermescontrol.data.model.ProfileSetupCommandResponse;
import com.m57.hermescontrol.data.model.ProfileSoulResponse;
import com.m57.hermescontrol.data.model.ProfilesResponse;
import com.m57.hermescontrol.data.model.PruneRequest;
import com.m57.hermescontrol.data.model.RawConfigResponse;
import com.m57.hermescontrol.data.model.RecentUnlock;
import com.m57.hermescontrol.data.model.RenameProfileRequest;
import com.m57.hermescontrol.data.model.SaveSkillContentRequest;
import com.m57.hermescontrol.data.model.SessionDetailResponse;
import com.m57.hermescontrol.data.model.SessionInfo;
import com.m57.hermescontrol.data.model.SessionListResponse;
import com.m57.hermescontrol.data.model.SessionMessagesAroundResponse;
import com.m57.hermescontrol.data.model.SessionMessagesResponse;
import com.m57.hermescontrol.data.model.SessionRenameRequest;
import com.m57.hermescontrol.data.model.SessionSearchResponse;
import com.m57.hermescontrol.data.model.SessionStatsResponse;
import com.m57.hermescontrol.data.model.SessionTimelineResponse;
import com.m57.hermescontrol.data.model.SetActiveProfileRequest;
import com.m57.hermescontrol.data.model.Skill;
import com.m57.hermescontrol.data.model.SkillContentResponse;
import com.m57.hermescontrol.data.model.SkillHubInstallRequest;
import com.m57.hermescontrol.data.model.SkillHubSearchResponse;
import com.m57.hermescontrol.data.model.SkillHubSourcesResponse;
import com.m57.hermescontrol.data.model.SkillHubUninstallRequest;
import com.m57.hermescontrol.data.model.SkillScanResponse;
import com.m57.hermescontrol.data.model.StatusResponse;
import com.m57.hermescontrol.data.model.SystemStatsResponse;
import com.m57.hermescontrol.data.model.TelegramOnboardingApplyRequest;
import com.m57.hermescontrol.data.model.TelegramOnboardingApplyResponse;
import com.m57.hermescontrol.data.model.TelegramOnboardingStartRequest;
import com.m57.hermescontrol.data.model.TelegramOnboardingStartResponse;
import com.m57.hermescontrol.data.model.TelegramOnboardingStatusResponse;
import com.m57.hermescontrol.data.model.ToggleSkillRequest;
import com.m57.hermescontrol.data.model.Toolset;
import com.m57.hermescontrol.data.model.ToolsetConfigResponse;
import com.m57.hermescontrol.data.model.ToolsetEnvUpdateRequest;
import com.m57.hermescontrol.data.model.ToolsetEnvUpdateResponse;
import com.m57.hermescontrol.data.model.ToolsetPostSetupRequest;
import com.m57.hermescontrol.data.model.ToolsetPostSetupResponse;
import com.m57.hermescontrol.data.model.ToolsetProviderSelectRequest;
import com.m57.hermescontrol.data.model.ToolsetProviderSelectResponse;
import com.m57.hermescontrol.data.model.ToolsetToggleRequest;
import com.m57.hermescontrol.data.model.TtsSpeakRequest;
import com.m57.hermescontrol.data.model.TtsSpeakResponse;
import com.m57.hermescontrol.data.model.UpdateCheckResponse;
import com.m57.hermescontrol.data.model.UpdateCronJobRequest;
import com.m57.hermescontrol.data.model.UpdateProfileDescriptionRequest;
import com.m57.hermescontrol.data.model.UpdateProfileModelRequest;
import com.m57.hermescontrol.data.model.UpdateProfileSoulRequest;
import com.m57.hermescontrol.data.model.UpdateRawConfigRequest;
import com.m57.hermescontrol.data.model.UpdateReceiptResponse;
import com.m57.hermescontrol.data.model.WebhookSubscription;
import com.m57.hermescontrol.data.model.WebhookToggleSubscriptionRequest;
import com.m57.hermescontrol.data.model.WebhooksResponse;
import com.m57.hermescontrol.data.model.WebhooksToggleRequest;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.serialization.json.JsonElement;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import java.util.List;
import java.util.Map;

public interface ApiService2 extends BaseApi {
    // Default-argument helper: bit 1 of the mask selects a limit of 20, otherwise 100.
    static Object listSessionsDefault(ApiService2 api, Continuation continuation, int mask) {
        // Only bit 0 of the mask matters; offset is always 0 and order is always "recent", and the
        // two null filters make Retrofit leave out source and exclude_sources. With mask 1 the
        // request is api/sessions?limit=20&offset=0&order=recent, and with mask 0 it is the same
        // query with limit=100. The returned Object is whatever listSessions returns, which may be
        // the coroutine suspension marker.
        return api.listSessions((mask & 1) != 0 ? 20 : 100, 0, "recent", null, null, continuation);
    }

    // Default-argument helper: mask bits select the default offset and profile.
    static Object getSessionMessagesDefault(ApiService2 api, String str, Integer num, int i, String str2, String str3, Continuation continuation, int mask) {
        // Bit 4 swaps the offset for 0 and bit 0x20 swaps the profile for null, while the id,
        // limit and order pass through as given and include_compacted is always TRUE. For example,
        // mask 0x24 with i=50 and str3="a" sends offset=0 and no profile, while mask 0 sends
        // offset=50&profile=a. A null num drops the limit parameter entirely.
        return api.getSessionMessages(str, num, (mask & 4) != 0 ? 0 : i, str2, Boolean.TRUE, (mask & 0x20) != 0 ? null : str3, continuation);
    }

    // --- Config ---
    @GET("api/config")
    Object getConfig(Continuation<? super Response<Map<String, JsonElement>>> $completion);

    /**
     * Uses the same Map<String, JsonElement> shape as getConfig, so values stay as raw JSON trees
     * and nested objects or arrays come through without a dedicated model class.
     */
    @GET("api/config/defaults")
    Object getConfigDefaults(Continuation<? super Response<Map<String, JsonElement>>> $completion);

    /**
     * With Response<Unit> the reply body is not decoded into a model, so success can only be
     * judged from the status code, for example via Response.isSuccessful.
     */
    @PUT("api/config")
    Object updateConfig(@Body ConfigUpdateRequest configUpdateRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Returns the config as a RawConfigResponse model, as opposed to the parsed key map that
     * getConfig returns.
     */
    @GET("api/config/raw")
    Object getRawConfig(Continuation<? super Response<RawConfigResponse>> $completion);

    /**
     * Pairs with getRawConfig at the same path. The write uses PUT, which replaces the stored
     * value with the request body instead of merging into it.
     */
    @PUT("api/config/raw")
    Object updateRawConfig(@Body UpdateRawConfigRequest updateRawConfigRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Gives the schema model that describes the config. Its contents depend entirely on the
     * server.
     */
    @GET("api/config/schema")
    Object getConfigSchema(Continuation<? super Response<ConfigSchemaResponse>> $completion);

    // --- Env ---
    @GET("api/env")
    Object getEnvVars(Continuation<? super Response<Map<String, EnvVarConfig>>> $completion);

    /**
     * Sends one EnvVarUpdate in the body. The reply carries no model, so a caller that needs the
     * resulting state has to call getEnvVars again.
     */
    @PUT("api/env")
    Object updateEnvVar(@Body EnvVarUpdate envVarUpdate, Continuation<? super Response<Unit>> $completion);

    @HTTP(hasBody = true, method = "DELETE", path = "api/env")
    Object deleteEnvVar(@Body EnvVarDeleteRequest envVarDeleteRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * The variable to reveal travels in the POST body, so it never appears in the URL or the query
     * string.
     */
    @POST("api/env/reveal")
    Object revealEnvVar(@Body EnvVarRevealRequest envVarRevealRequest, Continuation<? super Response<EnvVarRevealResponse>> $completion);

    // --- Provider OAuth ---
    @GET("api/providers/oauth")
    Object getOAuthProviders(Continuation<? super Response<OAuthProvidersResponse>> $completion);

    /**
     * Path values are URL-encoded by default here because encoded is not set. A provider_id
     * containing "/" is therefore sent as %2F and stays one path segment.
     */
    @DELETE("api/providers/oauth/{provider_id}")
    Object deleteOAuthProvider(@Path("provider_id") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * Starts a flow for the provider in the path with no request body. Whatever the flow needs
     * afterwards comes back in OAuthStartResponse.
     */
    @POST("api/providers/oauth/{provider_id}/start")
    Object startOAuth(@Path("provider_id") String str, Continuation<? super Response<OAuthStartResponse>> $completion);

    /**
     * Both the provider and the OAuthSubmitRequest body are needed. The provider goes in the path,
     * and the submitted data rides in the JSON body.
     */
    @POST("api/providers/oauth/{provider_id}/submit")
    Object submitOAuth(@Path("provider_id") String str, @Body OAuthSubmitRequest oAuthSubmitRequest, Continuation<? super Response<OAuthSubmitResponse>> $completion);

    /**
     * Both path segments are encoded separately, so each of the two ids must be supplied. Repeated
     * calls are how a caller polls the session.
     */
    @GET("api/providers/oauth/{provider_id}/poll/{session_id}")
    Object pollOAuth(@Path("provider_id") String str, @Path("session_id") String str2, Continuation<? super Response<OAuthPollResponse>> $completion);

    @HTTP(hasBody = false, method = "DELETE", path = "api/providers/oauth/sessions/{session_id}")
    Object cancelOAuthSession(@Path("session_id") String str, Continuation<? super Response<OAuthCancelResponse>> $completion);

    // --- Status & Portal ---
    @GET("api/status")
    Object getStatus(Continuation<? super Response<StatusResponse>> $completion);

    /**
     * A GET with no parameters that decodes into SystemStatsResponse.
     */
    @GET("api/system/stats")
    Object getSystemStats(Continuation<? super Response<SystemStatsResponse>> $completion);

    /**
     * A GET with no parameters that decodes into PortalResponse.
     */
    @GET("api/portal")
    Object getPortal(Continuation<? super Response<PortalResponse>> $completion);

    /**
     * A POST with no request body. Its outcome comes back as a generic ActionResponse, not as a
     * status code alone.
     */
    @POST("api/hermes/update")
    Object runHermesUpdate(Continuation<? super Response<ActionResponse>> $completion);

    /**
     * force is a primitive boolean, so it is always sent, as force=true or force=false, and cannot
     * be left out.
     */
    @GET("api/hermes/update/check")
    Object checkHermesUpdate(@Query("force") boolean z, Continuation<? super Response<UpdateCheckResponse>> $completion);

    /**
     * Reads the result of an update as UpdateReceiptResponse. A caller can use it alongside
     * runHermesUpdate.
     */
    @GET("api/hermes/update/receipt")
    Object getUpdateReceipt(Continuation<? super Response<UpdateReceiptResponse>> $completion);

    // --- Profiles ---
    @GET("api/profiles")
    Object getProfiles(Continuation<? super Response<ProfilesResponse>> $completion);

    /**
     * Creation returns no model. A caller that needs the new profile's details has to call
     * getProfiles or getProfileSoul afterwards.
     */
    @POST("api/profiles")
    Object createProfile(@Body CreateProfileRequest createProfileRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Returns the current selection as ActiveProfileResponse. setActiveProfile below changes it
     * through the same path.
     */
    @GET("api/profiles/active")
    Object getActiveProfile(Continuation<? super Response<ActiveProfileResponse>> $completion);

    /**
     * Posts to the same path that getActiveProfile reads, so a later read reflects the change once
     * the server accepts it.
     */
    @POST("api/profiles/active")
    Object setActiveProfile(@Body SetActiveProfileRequest setActiveProfileRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * The profile name goes in the path and is URL-encoded, so names with spaces or slashes are
     * escaped, not split into segments.
     */
    @DELETE("api/profiles/{name}")
    Object deleteProfile(@Path("name") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * The current name addresses the resource in the path and the RenameProfileRequest body
     * carries the change. After a successful call the old path name no longer applies to that
     * profile.
     */
    @PATCH("api/profiles/{name}")
    Object renameProfile(@Path("name") String str, @Body RenameProfileRequest renameProfileRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Asks the server to produce a description for the named profile. The
     * ProfileDescribeAutoRequest body controls the request and the result returns in
     * ProfileDescribeAutoResponse.
     */
    @POST("api/profiles/{name}/describe-auto")
    Object describeProfileAuto(@Path("name") String str, @Body ProfileDescribeAutoRequest profileDescribeAutoRequest, Continuation<? super Response<ProfileDescribeAutoResponse>> $completion);

    /**
     * Read-only lookup keyed by profile name, decoded into ProfileSetupCommandResponse.
     */
    @GET("api/profiles/{name}/setup-command")
    Object getProfileSetupCommand(@Path("name") String str, Continuation<? super Response<ProfileSetupCommandResponse>> $completion);

    /**
     * Reads the profile's soul text. updateProfileSoul writes it back through the same path with
     * PUT.
     */
    @GET("api/profiles/{name}/soul")
    Object getProfileSoul(@Path("name") String str, Continuation<? super Response<ProfileSoulResponse>> $completion);

    /**
     * PUT replaces the soul for the named profile with the body's content.
     */
    @PUT("api/profiles/{name}/soul")
    Object updateProfileSoul(@Path("name") String str, @Body UpdateProfileSoulRequest updateProfileSoulRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Updates only the description field through its own sub-path. It is separate from
     * renameProfile and updateProfileModel.
     */
    @PUT("api/profiles/{name}/description")
    Object updateProfileDescription(@Path("name") String str, @Body UpdateProfileDescriptionRequest updateProfileDescriptionRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Sets the model for one profile. By contrast, setModelAssignment posts a
     * ModelAssignmentRequest to a global path.
     */
    @PUT("api/profiles/{name}/model")
    Object updateProfileModel(@Path("name") String str, @Body UpdateProfileModelRequest updateProfileModelRequest, Continuation<? super Response<Unit>> $completion);

    // --- Models & Pool ---
    @GET("api/model/info")
    Object getModelInfo(@Query("profile") String str, Continuation<? super Response<ModelInfoResponse>> continuation);

    /**
     * Both flags are primitive booleans, so refresh and include_unconfigured are always present in
     * the query as true or false.
     */
    @GET("api/model/options")
    Object getModelOptions(@Query("refresh") boolean z, @Query("include_unconfigured") boolean z2, Continuation<? super Response<ModelOptionsResponse>> $completion);

    /**
     * Lists auxiliary models with no parameters, decoded into AuxiliaryModelsResponse.
     */
    @GET("api/model/auxiliary")
    Object getAuxiliaryModels(Continuation<? super Response<AuxiliaryModelsResponse>> continuation);

    /**
     * Unlike updateProfileModel, there is no profile in the path. Any targeting must be carried
     * inside the ModelAssignmentRequest body.
     */
    @POST("api/model/set")
    Object setModelAssignment(@Body ModelAssignmentRequest modelAssignmentRequest, Continuation<? super Response<ModelAssignmentResponse>> $completion);

    /**
     * Reads the credential pool. addCredential and deleteCredential modify it.
     */
    @GET("api/credentials/pool")
    Object getCredentialPool(Continuation<? super Response<CredentialPoolResponse>> $completion);

    /**
     * Adds one entry and reports the outcome in a generic ActionResponse.
     */
    @POST("api/credentials/pool")
    Object addCredential(@Body CredentialPoolAddRequest credentialPoolAddRequest, Continuation<? super Response<ActionResponse>> $completion);

    /**
     * The index is a primitive int substituted into the path. For example, provider "p" and index
     * 2 gives DELETE api/credentials/pool/p/2, so the index must match the server's current
     * ordering at the time of the call.
     */
    @DELETE("api/credentials/pool/{provider}/{index}")
    Object deleteCredential(@Path("provider") String str, @Path("index") int i, Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Reads the configuration that updateMoaConfig writes back.
     */
    @GET("api/model/moa")
    Object getMoaConfig(Continuation<? super Response<MoaConfigResponse>> $completion);

    /**
     * The request body uses the same MoaConfigResponse type that the GET returns, so a fetched
     * object can be edited and sent back as is. The server replies with the stored result.
     */
    @PUT("api/model/moa")
    Object updateMoaConfig(@Body MoaConfigResponse moaConfigResponse, Continuation<? super Response<MoaConfigResponse>> $completion);

    // --- Sessions ---
    @GET("api/sessions")
    Object listSessions(@Query("limit") int i, @Query("offset") int i2, @Query("order") String str, @Query("source") String str2, @Query("exclude_sources") String str3, Continuation<? super Response<SessionListResponse>> $completion);

    /**
     * Aggregate session statistics with no filters.
     */
    @GET("api/sessions/stats")
    Object getSessionStats(Continuation<? super Response<SessionStatsResponse>> $completion);

    /**
     * limit and offset are primitives and always sent. The string filters q, profile, source and
     * exclude_sources are dropped from the query whenever they are null.
     */
    @GET("api/sessions/search")
    Object searchSessions(@Query("q") String str, @Query("profile") String str2, @Query("source") String str3, @Query("exclude_sources") String str4, @Query("limit") int i, @Query("offset") int i2, Continuation<? super Response<SessionSearchResponse>> $completion);

    /**
     * encoded=true puts the id into the path without escaping, so the caller must percent-encode
     * any reserved characters itself. A nullable Integer limit or Boolean include_compacted is
     * omitted when null, while offset is a primitive and always sent.
     */
    @GET("api/sessions/{id}/messages")
    Object getSessionMessages(@Path(encoded = true, value = "id") String str, @Query("limit") Integer num, @Query("offset") int i, @Query("order") String str2, @Query("include_compacted") Boolean bool, @Query("profile") String str3, Continuation<? super Response<SessionMessagesResponse>> $completion);

    /**
     * Same GET path and parameters as getSessionDetail. The reply is decoded as the smaller
     * SessionInfo model instead, and a null profile leaves out the query parameter.
     */
    @GET("api/sessions/{id}")
    Object getSessionInfo(@Path(encoded = true, value = "id") String str, @Query("profile") String str2, Continuation<? super Response<SessionInfo>> continuation);

    /**
     * Shares its URL with getSessionInfo. Only the target model differs, so both read the same
     * server reply.
     */
    @GET("api/sessions/{id}")
    Object getSessionDetail(@Path(encoded = true, value = "id") String str, @Query("profile") String str2, Continuation<? super Response<SessionDetailResponse>> continuation);

    /**
     * limit and after_row_id are primitive ints, so both are always in the query. Paging forward
     * means passing the row id where the previous page ended.
     */
    @GET("api/sessions/{id}/timeline")
    Object getSessionTimeline(@Path(encoded = true, value = "id") String str, @Query("profile") String str2, @Query("limit") int i, @Query("after_row_id") int i2, Continuation<? super Response<SessionTimelineResponse>> $completion);

    /**
     * Fetches a window of messages centred on row_id. limit sizes the window and is always sent as
     * a primitive.
     */
    @GET("api/sessions/{id}/messages/around")
    Object getSessionMessagesAround(@Path(encoded = true, value = "id") String str, @Query("row_id") int i, @Query("profile") String str2, @Query("limit") int i2, Continuation<? super Response<SessionMessagesAroundResponse>> $completion);

    /**
     * The id is inserted unescaped, as in the other session methods. The SessionRenameRequest body
     * is sent as a PATCH, so only the fields it serialises are changed.
     */
    @PATCH("api/sessions/{id}")
    Object renameSession(@Path(encoded = true, value = "id") String str, @Body SessionRenameRequest sessionRenameRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * The id is inserted without escaping, so an id containing "/" would add a path segment unless
     * the caller encodes it first.
     */
    @DELETE("api/sessions/{id}")
    Object deleteSession(@Path(encoded = true, value = "id") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * Pruning criteria travel in the PruneRequest body. The reply is Unit, so the count of pruned
     * sessions is not reported.
     */
    @POST("api/sessions/prune")
    Object pruneSessions(@Body PruneRequest pruneRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Counts empty sessions. deleteEmptySessions removes them and reports its own result.
     */
    @GET("api/sessions/empty/count")
    Object countEmptySessions(Continuation<? super Response<EmptySessionsCountResponse>> $completion);

    @DELETE("api/sessions/empty")
    Object deleteEmptySessions(Continuation<? super Response<EmptySessionsDeleteResponse>> $completion);

    @POST("api/sessions/bulk-delete")
    Object deleteSessionsBulk(@Body BulkDeleteRequest bulkDeleteRequest, Continuation<? super Response<BulkDeleteResponse>> $completion);

    /**
     * Sends exactly the same PATCH, path encoding and body type as renameSession.
     */
    @PATCH("api/sessions/{id}")
    Object renameSessionEncoded(@Path(encoded = true, value = "id") String str, @Body SessionRenameRequest sessionRenameRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Same request shape as renameSession and renameSessionEncoded. It PATCHes the session with a
     * SessionRenameRequest body.
     */
    @PATCH("api/sessions/{id}")
    Object patchSession(@Path(encoded = true, value = "id") String str, @Body SessionRenameRequest sessionRenameRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * A null profile drops the profile query parameter, leaving the choice of profile to the
     * server.
     */
    @GET("api/learning/graph")
    Object getLearningGraph(@Query("profile") String str, Continuation<? super Response<LearningGraphResponse>> $completion);

    /**
     * days is a primitive int and always sent. Only profile can be left out, by passing null.
     */
    @GET("api/analytics/usage")
    Object getUsageAnalytics(@Query("days") int i, @Query("profile") String str, Continuation<? super Response<AnalyticsResponse>> $completion);

    /**
     * Same query shape as getUsageAnalytics: days always sent and profile optional. The reply is
     * decoded as ModelsAnalyticsResponse.
     */
    @GET("api/analytics/models")
    Object getModelsAnalytics(@Query("days") int i, @Query("profile") String str, Continuation<? super Response<ModelsAnalyticsResponse>> $completion);

    // --- Skills ---
    @GET("api/skills")
    Object getSkills(Continuation<? super Response<List<Skill>>> $completion);

    /**
     * The skill and its new state travel in the ToggleSkillRequest body, not in the path.
     */
    @PUT("api/skills/toggle")
    Object toggleSkill(@Body ToggleSkillRequest toggleSkillRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * The skill name goes in the query, where Retrofit URL-encodes it.
     */
    @GET("api/skills/content")
    Object getSkillContent(@Query("name") String str, Continuation<? super Response<SkillContentResponse>> $completion);

    /**
     * Writes content back through the same path that getSkillContent reads, using a body in place
     * of a query parameter.
     */
    @PUT("api/skills/content")
    Object saveSkillContent(@Body SaveSkillContentRequest saveSkillContentRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * limit is a nullable Integer, so passing null omits it, unlike the primitive limits
     * elsewhere. q and source are also omitted when null.
     */
    @GET("api/skills/hub/search")
    Object searchSkillHub(@Query("q") String str, @Query("source") String str2, @Query("limit") Integer num, Continuation<? super Response<SkillHubSearchResponse>> $completion);

    /**
     * Returns a SkillContentResponse, the same model as getSkillContent, for a hub entry given by
     * identifier.
     */
    @GET("api/skills/hub/preview")
    Object previewSkillHub(@Query("identifier") String str, Continuation<? super Response<SkillContentResponse>> $completion);

    /**
     * Lists the hub sources, whose values can be passed as the source parameter of searchSkillHub.
     */
    @GET("api/skills/hub/sources")
    Object getSkillHubSources(Continuation<? super Response<SkillHubSourcesResponse>> $completion);

    /**
     * Installs from the hub using the SkillHubInstallRequest body, with the result reported as an
     * ActionResponse.
     */
    @POST("api/skills/hub/install")
    Object installSkillFromHub(@Body SkillHubInstallRequest skillHubInstallRequest, Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Scans a hub entry by identifier, which is URL-encoded in the query.
     */
    @GET("api/skills/hub/scan")
    Object scanSkillHub(@Query("identifier") String str, Continuation<? super Response<SkillScanResponse>> $completion);

    @POST("api/skills/hub/uninstall")
    Object uninstallSkillFromHub(@Body SkillHubUninstallRequest skillHubUninstallRequest, Continuation<? super Response<ActionResponse>> $completion);

    @POST("api/skills/hub/update")
    Object updateSkillHub(@retrofit2.http.Body Map<String, String> map, Continuation<? super Response<ActionResponse>> $completion);

    // --- MCP ---
    @GET("api/mcp/servers")
    Object getMcpServers(Continuation<? super Response<McpServersResponse>> $completion);

    /**
     * Returns the created McpServer model decoded from the reply, so the caller gets the server's
     * view of the new entry.
     */
    @POST("api/mcp/servers")
    Object addMcpServer(@Body AddMcpServerRequest addMcpServerRequest, Continuation<? super Response<McpServer>> $completion);

    /**
     * The name in the path picks the server, and the body carries the new settings. The reply is
     * the updated McpServer.
     */
    @PUT("api/mcp/servers/{name}")
    Object updateMcpServer(@Path("name") String str, @Body McpServerUpdateRequest mcpServerUpdateRequest, Continuation<? super Response<McpServer>> $completion);

    /**
     * Deletes by the URL-encoded server name and returns no model.
     */
    @DELETE("api/mcp/servers/{name}")
    Object deleteMcpServer(@Path("name") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * Toggles only the enabled flag through a sub-path, leaving the rest of the server's settings
     * as they are.
     */
    @PUT("api/mcp/servers/{name}/enabled")
    Object setMcpServerEnabled(@Path("name") String str, @Body McpServerToggleRequest mcpServerToggleRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Runs a test against the named server with no request body and decodes the outcome.
     */
    @POST("api/mcp/servers/{name}/test")
    Object testMcpServer(@Path("name") String str, Continuation<? super Response<McpServerTestResponse>> $completion);

    /**
     * Catalog entries are installed by installMcpCatalogEntry.
     */
    @GET("api/mcp/catalog")
    Object getMcpCatalog(Continuation<? super Response<McpCatalogResponse>> $completion);

    /**
     * The entry to install is identified inside the McpCatalogInstallRequest body.
     */
    @POST("api/mcp/catalog/install")
    Object installMcpCatalogEntry(@Body McpCatalogInstallRequest mcpCatalogInstallRequest, Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Begins an auth flow for the named server. The McpOAuthFlowResponse it returns is the same
     * model getMcpOAuthFlow reads.
     */
    @POST("api/mcp/servers/{name}/auth")
    Object startMcpServerAuth(@Path("name") String str, Continuation<? super Response<McpOAuthFlowResponse>> $completion);

    /**
     * Looks up one flow by flow_id. Calling it repeatedly is how a caller tracks the flow's
     * progress.
     */
    @GET("api/mcp/oauth/flows/{flow_id}")
    Object getMcpOAuthFlow(@Path("flow_id") String str, Continuation<? super Response<McpOAuthFlowResponse>> $completion);

    // --- Memory ---
    @GET("api/memory")
    Object getMemory(Continuation<? super Response<MemoryResponse>> $completion);

    /**
     * The scope of the reset is given by the MemoryResetRequest body, and the reply reports what
     * was reset.
     */
    @POST("api/memory/reset")
    Object resetMemory(@Body MemoryResetRequest memoryResetRequest, Continuation<? super Response<MemoryResetResponse>> $completion);

    /**
     * Provider name is URL-encoded into the path. updateMemoryProviderConfig writes to the same
     * path.
     */
    @GET("api/memory/providers/{name}/config")
    Object getMemoryProviderConfig(@Path("name") String str, Continuation<? super Response<MemoryProviderConfigResponse>> $completion);

    /**
     * Pairs with getMemoryProviderConfig through the same path, using PUT with an update body.
     */
    @PUT("api/memory/providers/{name}/config")
    Object updateMemoryProviderConfig(@Path("name") String str, @Body MemoryProviderConfigUpdateRequest memoryProviderConfigUpdateRequest, Continuation<? super Response<MemoryProviderConfigUpdateResponse>> $completion);

    /**
     * Runs setup for a named provider with a request body, and the result comes back as
     * MemoryProviderSetupResponse.
     */
    @POST("api/memory/providers/{name}/setup")
    Object setupMemoryProvider(@Path("name") String str, @Body MemoryProviderSetupRequest memoryProviderSetupRequest, Continuation<? super Response<MemoryProviderSetupResponse>> $completion);

    // --- Actions & Ops ---
    @GET("api/actions/{name}/status")
    Object getActionStatus(@Path("name") String str, @Query("lines") int i, Continuation<? super Response<ActionStatusResponse>> $completion);

    /**
     * lines is a primitive int and always sent. A null file, level or component is dropped from
     * the query, so only the filters that are given apply.
     */
    @GET("api/logs")
    Object getLogs(@Query("file") String str, @Query("lines") int i, @Query("level") String str2, @Query("component") String str3, Continuation<? super Response<LogResponse>> $completion);

    /**
     * A POST with no body. The diagnosis returns as DoctorResponse, not as a generic
     * ActionResponse.
     */
    @POST("api/ops/doctor")
    Object runDoctor(Continuation<? super Response<DoctorResponse>> $completion);

    /**
     * A POST with no body whose outcome returns as a generic ActionResponse.
     */
    @POST("api/ops/security-audit")
    Object runSecurityAudit(Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Same no-body POST shape as the other ops actions.
     */
    @POST("api/ops/config-migrate")
    Object migrateConfig(Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Same no-body POST shape. Any measurement comes back inside the ActionResponse.
     */
    @POST("api/ops/prompt-size")
    Object measurePromptSize(Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Same no-body POST shape, with the dump reported as an ActionResponse.
     */
    @POST("api/ops/dump")
    Object dumpDiagnostics(Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Unlike its neighbours, this op takes a BackupTriggerRequest body.
     */
    @POST("api/ops/backup")
    Object triggerBackup(@Body BackupTriggerRequest backupTriggerRequest, Continuation<? super Response<ActionResponse>> $completion);

    /**
     * A POST with no body. getCheckpoints can be used to see the state afterwards.
     */
    @POST("api/ops/checkpoints/prune")
    Object pruneCheckpoints(Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Lists checkpoints, decoded into CheckpointsResponse.
     */
    @GET("api/ops/checkpoints")
    Object getCheckpoints(Continuation<? super Response<CheckpointsResponse>> $completion);

    @GET("api/ops/backup/download")
    @Streaming
    Object downloadBackup(@Query("archive") String str, Continuation<? super Response<ResponseBody>> $completion);

    @POST("api/ops/import-upload")
    @Multipart
    Object uploadImport(@retrofit2.http.Part("force") RequestBody requestBody, @Part MultipartBody.Part filePart, Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Posts a DebugShareRequest and decodes the reply as DebugShareResponse.
     */
    @POST("api/ops/debug-share")
    Object shareDebugInfo(@Body DebugShareRequest debugShareRequest, Continuation<? super Response<DebugShareResponse>> $completion);

    /**
     * Creates a hook from the HookCreateRequest body and reports the outcome as an ActionResponse.
     */
    @POST("api/ops/hooks")
    Object createHook(@Body HookCreateRequest hookCreateRequest, Continuation<? super Response<ActionResponse>> $completion);

    @HTTP(hasBody = true, method = "DELETE", path = "api/ops/hooks")
    Object deleteHook(@Body HookDeleteRequest hookDeleteRequest, Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Reads hooks from the same path that createHook and deleteHook change.
     */
    @GET("api/ops/hooks")
    Object getHooks(Continuation<? super Response<HookResponse>> $completion);

    // --- Cron ---
    @GET("api/cron/jobs")
    Object getCronJobs(Continuation<? super Response<List<CronJob>>> $completion);

    /**
     * Returns the created CronJob, so the caller gets the id the server assigned without listing
     * all jobs again.
     */
    @POST("api/cron/jobs")
    Object createCronJob(@Body CreateCronJobRequest createCronJobRequest, Continuation<? super Response<CronJob>> $completion);

    /**
     * The job id is URL-encoded into the path.
     */
    @GET("api/cron/jobs/{id}")
    Object getCronJob(@Path("id") String str, Continuation<? super Response<CronJob>> $completion);

    /**
     * PUT with the same path as getCronJob, returning the updated job.
     */
    @PUT("api/cron/jobs/{id}")
    Object updateCronJob(@Path("id") String str, @Body UpdateCronJobRequest updateCronJobRequest, Continuation<? super Response<CronJob>> $completion);

    /**
     * Deletes by id and returns no model.
     */
    @DELETE("api/cron/jobs/{id}")
    Object deleteCronJob(@Path("id") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * pause, resume and trigger are bodyless POSTs on sub-paths of the job. The reply is Unit, so
     * only the status code reports the result.
     */
    @POST("api/cron/jobs/{id}/pause")
    Object pauseCronJob(@Path("id") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * Counterpart of pauseCronJob on the same job path.
     */
    @POST("api/cron/jobs/{id}/resume")
    Object resumeCronJob(@Path("id") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * Asks for a run of the job on demand. Nothing is returned apart from the status.
     */
    @POST("api/cron/jobs/{id}/trigger")
    Object triggerCronJob(@Path("id") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * Lists the blueprints that instantiateCronBlueprint can turn into jobs.
     */
    @GET("api/cron/blueprints")
    Object getCronBlueprints(Continuation<? super Response<CronBlueprintListResponse>> $completion);

    /**
     * Reads the delivery targets available to cron jobs.
     */
    @GET("api/cron/delivery-targets")
    Object getDeliveryTargets(Continuation<? super Response<DeliveryTargetsResponse>> $completion);

    /**
     * Creates a job from a blueprint and returns the resulting CronJob.
     */
    @POST("api/cron/blueprints/instantiate")
    Object instantiateCronBlueprint(@Body InstantiateBlueprintRequest instantiateBlueprintRequest, Continuation<? super Response<CronJob>> $completion);

    // --- Messaging ---
    @GET("api/messaging/platforms")
    Object getMessagingPlatforms(@Query("profile") String str, Continuation<? super Response<MessagingPlatformResponse>> $completion);

    /**
     * The platform id selects the target, and the update result is decoded as its own model.
     */
    @PUT("api/messaging/platforms/{platform_id}")
    Object updateMessagingPlatform(@Path("platform_id") String str, @Body MessagingPlatformUpdate messagingPlatformUpdate, Continuation<? super Response<MessagingPlatformUpdateResponse>> $completion);

    /**
     * Deletes by platform id and returns no model.
     */
    @DELETE("api/messaging/platforms/{platform_id}")
    Object deleteMessagingPlatform(@Path("platform_id") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * Runs a test for one platform and returns the result model.
     */
    @POST("api/messaging/platforms/{platform_id}/test")
    Object testMessagingPlatform(@Path("platform_id") String str, Continuation<? super Response<MessagingPlatformTestResult>> $completion);

    /**
     * Reads onboarding status by pairing_id. Repeated calls follow the onboarding's progress.
     */
    @GET("api/messaging/telegram/onboarding/{pairing_id}")
    Object getTelegramOnboardingStatus(@Path("pairing_id") String str, Continuation<? super Response<TelegramOnboardingStatusResponse>> $completion);

    /**
     * Starts onboarding from the TelegramOnboardingStartRequest body. The reply is decoded as
     * TelegramOnboardingStartResponse.
     */
    @POST("api/messaging/telegram/onboarding/start")
    Object startTelegramOnboarding(@Body TelegramOnboardingStartRequest telegramOnboardingStartRequest, Continuation<? super Response<TelegramOnboardingStartResponse>> $completion);

    /**
     * Needs both the pairing_id in the path and a TelegramOnboardingApplyRequest body.
     */
    @POST("api/messaging/telegram/onboarding/{pairing_id}/apply")
    Object applyTelegramOnboarding(@Path("pairing_id") String str, @Body TelegramOnboardingApplyRequest telegramOnboardingApplyRequest, Continuation<? super Response<TelegramOnboardingApplyResponse>> $completion);

    @HTTP(hasBody = false, method = "DELETE", path = "api/messaging/telegram/onboarding/{pairing_id}")
    Object cancelTelegramOnboarding(@Path("pairing_id") String str, Continuation<? super Response<Unit>> $completion);

    // --- Audio ---
    @POST("api/audio/transcribe")
    Object transcribeAudio(@Body AudioTranscriptionRequest audioTranscriptionRequest, Continuation<? super Response<AudioTranscriptionResponse>> $completion);

    /**
     * Mixes a JSON body with a profile query parameter. A null profile leaves the query parameter
     * out while the body is still sent.
     */
    @POST("api/audio/speak")
    Object speakText(@Body TtsSpeakRequest ttsSpeakRequest, @Query("profile") String str, Continuation<? super Response<TtsSpeakResponse>> $completion);

    // --- Pairing ---
    @GET("api/pairing")
    Object getPairings(Continuation<? super Response<PairingResponse>> $completion);

    /**
     * Approval data travels in the PairingApproveRequest body, and the reply is Unit.
     */
    @POST("api/pairing/approve")
    Object approvePairing(@Body PairingApproveRequest pairingApproveRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Revocation data travels in the PairingRevokeRequest body, and the reply is Unit.
     */
    @POST("api/pairing/revoke")
    Object revokePairing(@Body PairingRevokeRequest pairingRevokeRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * A bodyless POST that clears pending pairings in one call.
     */
    @POST("api/pairing/clear-pending")
    Object clearPendingPairings(Continuation<? super Response<Unit>> $completion);

    // --- Gateway ---
    @POST("api/gateway/restart")
    Object restartGateway(Continuation<? super Response<Unit>> $completion);

    /**
     * start and stop are bodyless POSTs that return Unit, so only the status code shows whether
     * they took effect.
     */
    @POST("api/gateway/start")
    Object startGateway(Continuation<? super Response<Unit>> $completion);

    /**
     * Counterpart of startGateway.
     */
    @POST("api/gateway/stop")
    Object stopGateway(Continuation<? super Response<Unit>> $completion);

    // --- Managed Files ---
    @GET("api/files")
    Object listManagedFiles(@Query("path") String str, Continuation<? super Response<ManagedFilesListResponse>> $completion);

    @GET("api/files/read")
    Object readManagedFile(@Query("path") String str, Continuation<? super Response<ManagedFileRead>> $completion);

    /**
     * Directory details travel in the ManagedDirectoryCreate body, and the outcome uses the shared
     * ManagedFileActionResponse model.
     */
    @POST("api/files/mkdir")
    Object createManagedDirectory(@Body ManagedDirectoryCreate managedDirectoryCreate, Continuation<? super Response<ManagedFileActionResponse>> $completion);

    @HTTP(hasBody = true, method = "DELETE", path = "api/files")
    Object deleteManagedFile(@Body ManagedFileDelete managedFileDelete, Continuation<? super Response<ManagedFileActionResponse>> $completion);

    /**
     * path and overwrite are sent as separate named text parts built from RequestBody values, and
     * the file goes as a self-named MultipartBody.Part. All three are required parameters of the
     * method.
     */
    @POST("api/files/upload-stream")
    @Multipart
    Object uploadManagedFileStream(@retrofit2.http.Part("path") RequestBody requestBody, @retrofit2.http.Part("overwrite") RequestBody requestBody2, @Part MultipartBody.Part filePart, Continuation<? super Response<ManagedFileActionResponse>> $completion);

    // --- Toolsets & Plugins ---
    @GET("api/tools/toolsets")
    Object getToolsets(Continuation<? super Response<List<Toolset>>> $completion);

    /**
     * Reads the config of one toolset by URL-encoded name.
     */
    @GET("api/tools/toolsets/{name}/config")
    Object getToolsetConfig(@Path("name") String str, Continuation<? super Response<ToolsetConfigResponse>> $completion);

    /**
     * Enables or disables the named toolset through the body. Here the toggle goes to the toolset
     * path itself, not to an /enabled sub-path.
     */
    @PUT("api/tools/toolsets/{name}")
    Object setToolsetEnabled(@Path("name") String str, @Body ToolsetToggleRequest toolsetToggleRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Provider selection returns its own response model.
     */
    @PUT("api/tools/toolsets/{name}/provider")
    Object selectToolsetProvider(@Path("name") String str, @Body ToolsetProviderSelectRequest toolsetProviderSelectRequest, Continuation<? super Response<ToolsetProviderSelectResponse>> $completion);

    /**
     * Environment values for the toolset travel in the body, and the reply reports the update.
     */
    @PUT("api/tools/toolsets/{name}/env")
    Object updateToolsetEnv(@Path("name") String str, @Body ToolsetEnvUpdateRequest toolsetEnvUpdateRequest, Continuation<? super Response<ToolsetEnvUpdateResponse>> $completion);

    /**
     * Runs post-setup for the named toolset with a request body and returns its result.
     */
    @POST("api/tools/toolsets/{name}/post-setup")
    Object runToolsetPostSetup(@Path("name") String str, @Body ToolsetPostSetupRequest toolsetPostSetupRequest, Continuation<? super Response<ToolsetPostSetupResponse>> $completion);

    // --- Plugins ---
    @GET("api/dashboard/plugins/hub")
    Object getPluginsHub(Continuation<? super Response<PluginsHubResponse>> $completion);

    /**
     * Reads the plugin catalog with no parameters.
     */
    @GET("api/dashboard/plugins/catalog")
    Object getPluginCatalog(Continuation<? super Response<PluginCatalogResponse>> $completion);

    /**
     * The name is inserted raw because encoded=true. The Map<String, Boolean> body is serialised
     * as a flat JSON object of flags.
     */
    @POST("api/dashboard/plugins/{name}/visibility")
    Object setPluginVisibility(@Path(encoded = true, value = "name") String str, @Body Map<String, Boolean> map, Continuation<? super Response<Unit>> $completion);

    /**
     * A PUT with a typed body and a Unit reply.
     */
    @PUT("api/dashboard/plugin-providers")
    Object updatePluginProviders(@Body PluginProvidersPutRequest pluginProvidersPutRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Installs an agent plugin described by the body. The reply is Unit.
     */
    @POST("api/dashboard/agent-plugins/install")
    Object installAgentPlugin(@Body AgentPluginInstallBody agentPluginInstallBody, Continuation<? super Response<Unit>> $completion);

    /**
     * The name is inserted unescaped, as in the other agent-plugin paths.
     */
    @POST("api/dashboard/agent-plugins/{name}/enable")
    Object enableAgentPlugin(@Path(encoded = true, value = "name") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * Counterpart of enableAgentPlugin on the same raw-encoded path.
     */
    @POST("api/dashboard/agent-plugins/{name}/disable")
    Object disableAgentPlugin(@Path(encoded = true, value = "name") String str, Continuation<? super Response<Unit>> $completion);

    /**
     * The only agent-plugin call here that returns a typed result.
     */
    @POST("api/dashboard/agent-plugins/{name}/update")
    Object updateAgentPlugin(@Path(encoded = true, value = "name") String str, @Body PluginUpdateRequest pluginUpdateRequest, Continuation<? super Response<PluginUpdateResult>> $completion);

    // --- Plugin Achievements ---
    @GET("api/plugins/hermes-achievements/achievements")
    Object getAchievements(Continuation<? super Response<AchievementsResponse>> $completion);

    /**
     * Decodes a bare JSON array into List<RecentUnlock>, not into a wrapper object.
     */
    @GET("api/plugins/hermes-achievements/recent-unlocks")
    Object getRecentUnlocks(Continuation<? super Response<List<RecentUnlock>>> $completion);

    /**
     * Returns the refreshed AchievementsResponse, the same model as getAchievements.
     */
    @POST("api/plugins/hermes-achievements/rescan")
    Object rescanAchievements(Continuation<? super Response<AchievementsResponse>> $completion);

    /**
     * A bodyless POST with a Unit reply.
     */
    @POST("api/plugins/hermes-achievements/reset-state")
    Object resetAchievementsState(Continuation<? super Response<Unit>> $completion);

    // --- Webhooks ---
    @GET("api/webhooks")
    Object getWebhooks(Continuation<? super Response<WebhooksResponse>> $completion);

    /**
     * Returns the created WebhookSubscription decoded from the reply.
     */
    @POST("api/webhooks")
    Object createWebhook(@Body CreateWebhookRequest createWebhookRequest, Continuation<? super Response<WebhookSubscription>> $completion);

    /**
     * Unlike most deletes here, the reply body is decoded into DeleteWebhookResponse.
     */
    @DELETE("api/webhooks/{name}")
    Object deleteWebhook(@Path("name") String str, Continuation<? super Response<DeleteWebhookResponse>> $completion);

    /**
     * A global toggle carried in the WebhooksToggleRequest body. setWebhookEnabled acts on one
     * subscription.
     */
    @POST("api/webhooks/enable")
    Object enableWebhooks(@Body WebhooksToggleRequest webhooksToggleRequest, Continuation<? super Response<Unit>> $completion);

    /**
     * Per-subscription toggle, addressed by name in the path.
     */
    @PUT("api/webhooks/{name}/enabled")
    Object setWebhookEnabled(@Path("name") String str, @Body WebhookToggleSubscriptionRequest webhookToggleSubscriptionRequest, Continuation<? super Response<Unit>> $completion);

    // --- Gateway Migration ---
    @GET("api/gateway/migrate/plan")
    Object getGatewayMigrationPlan(Continuation<? super Response<GatewayMigrationPlan>> $completion);

    /**
     * A bodyless POST. getGatewayMigrationPlan reads the plan separately.
     */
    @POST("api/gateway/migrate")
    Object startGatewayMigration(Continuation<? super Response<GatewayMigrationStartResponse>> $completion);

    // --- Curator ---
    @POST("api/curator/run")
    Object runCurator(Continuation<? super Response<ActionResponse>> $completion);

    /**
     * Reads the status with GET on the base curator path.
     */
    @GET("api/curator")
    Object getCuratorStatus(Continuation<? super Response<CuratorResponse>> $completion);

    /**
     * The paused flag travels as a JSON object built from the map, and the outcome comes back as
     * an ActionResponse.
     */
    @PUT("api/curator/paused")
    Object setCuratorPaused(@Body Map<String, Boolean> map, Continuation<? super Response<ActionResponse>> $completion);
}
