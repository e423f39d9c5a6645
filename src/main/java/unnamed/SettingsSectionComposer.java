/*
 * Emits the body of one settings section each time e is called, with the section chosen by mode.
 * Every branch follows the same path: cast the three arguments, let composer.V decide whether to
 * emit, and build a padded layout node. It then reads fields of the current SettingsUiState and
 * pairs each with a viewModel callback cached in the composer. The value and callback pairs go to
 * one section function per branch, and then composer.q(true) is called to pair with the earlier
 * h0. Every callback targets the same viewModel, and uiState is read afresh for each field.
 */
package unnamed;

import com.m57.hermescontrol.data.model.BusySendMode;

/**
 * Column body of one settings section, selected by mode:
 * 0 chat behavior, 1 app language, 2 connection behavior, otherwise appearance.
 */
public final class SettingsSectionComposer implements na2 {
   /**
    * Fixed at construction, so one instance always emits the same section.
    */
   public final int mode;
   public final SettingsViewModel viewModel;
   /**
    * Declared as ft5 though the constructor takes cy3; each use calls getValue and casts to
    * SettingsUiState, so a value of another type fails at that cast.
    */
   public final ft5 uiState;

   /**
    * The argument order differs from the field order: mode comes last here.
    */
   public SettingsSectionComposer(SettingsViewModel viewModel, cy3 uiState, int mode) {
      this.mode = mode;
      this.viewModel = viewModel;
      this.uiState = uiState;
   }

   @Override
   public final Object e(Object first, Object second, Object third) {
      // All branches cast first to s94, second to hb2 and third to Number, so the caller must
      // supply these types in this order.
      switch (this.mode) {
         case 0: {
            s94 scope = (s94) first;
            hb2 composer = (hb2) second;
            int changed = ((Number) third).intValue();
            // getClass() makes a null scope fail here with NullPointerException before anything is
            // emitted.
            scope.getClass();
            // Worked bits: changed 16 gives (16 & 0x11) == 16, so V gets false as its second
            // argument, while 17 or 0 give true. When V returns false, composer.Y runs and this
            // branch emits nothing.
            if (!composer.V(changed & 1, (changed & 0x11) != 16)) {
               composer.Y();
            } else {
               // The same chain and the values 16F and 8F recur in all four branches, so the
               // sections share one layout; change them together.
               eu3 padding = kh6.D(dg1.J(yl5.d(bu3.m, 1.0F), dg1.H(composer), true, true), 16.0F, 8.0F);
               st0 measurePolicy = qt0.a(new cs(16.0F, true, new pr1(8)), q90.B, composer, 6);
               // Long.hashCode folds the long key into an int: 0x0000000100000002 gives 1 ^ 2 = 3.
               int compositeKeyHash = Long.hashCode(composer.T);
               uf4 localMap = composer.l();
               eu3 modifier = qb0.O(composer, padding);
               // oy0.d.getClass() fails with NullPointerException if that static field is null.
               oy0.d.getClass();
               composer.h0();
               // composer.S picks the branch: true calls k with g83.e0 and false calls q0. Either
               // call must finish before the an3 writes below.
               if (composer.S) {
                  composer.k(g83.e0);
               } else {
                  composer.q0();
               }

               // The four an3.Y writes store measurePolicy, localMap, the key hash and modifier
               // under q90 keys, with an3.V between the last two; keep this order identical across
               // branches.
               an3.Y(q90.Y, composer, measurePolicy);
               an3.Y(q90.X, composer, localMap);
               Integer keyHash = compositeKeyHash;
               an3.Y(q90.Z, composer, keyHash);
               an3.V(composer);
               an3.Y(q90.W, composer, modifier);
               // busySendMode is read first but passed last to ChatSettingsSection.
               BusySendMode busySendMode = ((SettingsUiState) this.uiState.getValue()).busySendMode;
               // Cache pattern used for every callback: a new ActionDispatcher is built only when
               // composer.h reports viewModel as changed or Q returns the vy0.a marker, and n0
               // then stores it. Otherwise the object from Q is reused, so the callback keeps its
               // identity while viewModel stays the same.
               boolean invalidBusySendMode = composer.h(this.viewModel);
               Object onBusySendModeChange = composer.Q();
               if (invalidBusySendMode || onBusySendModeChange == vy0.a) {
                  // ActionDispatcher gets the target method name and its JVM descriptor. The last
                  // argument, 17 here, differs for each callback and runs from 17 to 25 in this
                  // branch.
                  onBusySendModeChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onBusySendModeChange", "onBusySendModeChange(Lcom/m57/hermescontrol/data/model/BusySendMode;)V", 0, 0, 17);
                  composer.n0(onBusySendModeChange);
               }
               boolean typingEffectEnabled = ((SettingsUiState) this.uiState.getValue()).typingEffectEnabled;
               boolean invalidTypingEffect = composer.h(this.viewModel);
               Object onTypingEffectEnabledChange = composer.Q();
               if (invalidTypingEffect || onTypingEffectEnabledChange == vy0.a) {
                  // Descriptor (Z)V marks a boolean parameter, matching typingEffectEnabled.
                  onTypingEffectEnabledChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onTypingEffectEnabledChange", "onTypingEffectEnabledChange(Z)V", 0, 0, 18);
                  composer.n0(onTypingEffectEnabledChange);
               }
               int typingEffectDelayMs = ((SettingsUiState) this.uiState.getValue()).typingEffectDelayMs;
               boolean invalidTypingDelay = composer.h(this.viewModel);
               Object onTypingEffectDelayMsChange = composer.Q();
               if (invalidTypingDelay || onTypingEffectDelayMsChange == vy0.a) {
                  // (I)V marks an int parameter, matching typingEffectDelayMs.
                  onTypingEffectDelayMsChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onTypingEffectDelayMsChange", "onTypingEffectDelayMsChange(I)V", 0, 0, 19);
                  composer.n0(onTypingEffectDelayMsChange);
               }
               float chatFontScale = ((SettingsUiState) this.uiState.getValue()).chatFontScale;
               boolean invalidFontScale = composer.h(this.viewModel);
               Object onChatFontScaleChange = composer.Q();
               if (invalidFontScale || onChatFontScaleChange == vy0.a) {
                  // (F)V marks a float parameter, matching chatFontScale.
                  onChatFontScaleChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onChatFontScaleChange", "onChatFontScaleChange(F)V", 0, 0, 20);
                  composer.n0(onChatFontScaleChange);
               }
               boolean messageStatsEnabled = ((SettingsUiState) this.uiState.getValue()).messageStatsEnabled;
               boolean invalidMessageStats = composer.h(this.viewModel);
               Object onMessageStatsEnabledChange = composer.Q();
               if (invalidMessageStats || onMessageStatsEnabledChange == vy0.a) {
                  onMessageStatsEnabledChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onMessageStatsEnabledChange", "onMessageStatsEnabledChange(Z)V", 0, 0, 21);
                  composer.n0(onMessageStatsEnabledChange);
               }
               // The Q and n0 pairs run in this fixed sequence on every pass; reordering them or
               // making one conditional would change which cached object each Q call returns.
               boolean userMessageTokensEnabled = ((SettingsUiState) this.uiState.getValue()).userMessageTokensEnabled;
               boolean invalidUserTokens = composer.h(this.viewModel);
               Object onUserMessageTokensChange = composer.Q();
               if (invalidUserTokens || onUserMessageTokensChange == vy0.a) {
                  onUserMessageTokensChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onUserMessageTokensChange", "onUserMessageTokensChange(Z)V", 0, 0, 22);
                  composer.n0(onUserMessageTokensChange);
               }
               boolean assistantMessageTokensEnabled = ((SettingsUiState) this.uiState.getValue()).assistantMessageTokensEnabled;
               boolean invalidAssistantTokens = composer.h(this.viewModel);
               Object onAssistantMessageTokensChange = composer.Q();
               if (invalidAssistantTokens || onAssistantMessageTokensChange == vy0.a) {
                  onAssistantMessageTokensChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onAssistantMessageTokensChange", "onAssistantMessageTokensChange(Z)V", 0, 0, 23);
                  composer.n0(onAssistantMessageTokensChange);
               }
               boolean tokensPerSecondEnabled = ((SettingsUiState) this.uiState.getValue()).tokensPerSecondEnabled;
               boolean invalidTokensPerSecond = composer.h(this.viewModel);
               Object onTokensPerSecondChange = composer.Q();
               if (invalidTokensPerSecond || onTokensPerSecondChange == vy0.a) {
                  onTokensPerSecondChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onTokensPerSecondChange", "onTokensPerSecondChange(Z)V", 0, 0, 24);
                  composer.n0(onTokensPerSecondChange);
               }
               boolean showModelProvider = ((SettingsUiState) this.uiState.getValue()).showModelProvider;
               boolean invalidModelProvider = composer.h(this.viewModel);
               Object onShowModelProviderChange = composer.Q();
               if (invalidModelProvider || onShowModelProviderChange == vy0.a) {
                  onShowModelProviderChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onShowModelProviderChange", "onShowModelProviderChange(Z)V", 0, 0, 25);
                  composer.n0(onShowModelProviderChange);
               }
               // Arguments go as value and callback pairs, typing effect first and busy-send last.
               // Each callback is cast to xa2 and then to y92, so an ActionDispatcher that is not
               // both fails here.
               ErrorMapperKt.ChatSettingsSection(
                  typingEffectEnabled,
                  (y92) (xa2) onTypingEffectEnabledChange,
                  typingEffectDelayMs,
                  (y92) (xa2) onTypingEffectDelayMsChange,
                  chatFontScale,
                  (y92) (xa2) onChatFontScaleChange,
                  messageStatsEnabled,
                  (y92) (xa2) onMessageStatsEnabledChange,
                  userMessageTokensEnabled,
                  (y92) (xa2) onUserMessageTokensChange,
                  assistantMessageTokensEnabled,
                  (y92) (xa2) onAssistantMessageTokensChange,
                  tokensPerSecondEnabled,
                  (y92) (xa2) onTokensPerSecondChange,
                  showModelProvider,
                  (y92) (xa2) onShowModelProviderChange,
                  busySendMode,
                  (y92) (xa2) onBusySendModeChange,
                  composer,
                  0
               );
               // q(true) pairs with h0 above and must follow the section call inside the same
               // branch.
               composer.q(true);
            }

            // The same value is returned after emitting and after skipping.
            return nj6.a;
         }
         case 1: {
            s94 scope = (s94) first;
            hb2 composer = (hb2) second;
            int changed = ((Number) third).intValue();
            scope.getClass();
            if (!composer.V(changed & 1, (changed & 0x11) != 16)) {
               composer.Y();
            } else {
               // The layout steps match branch 0; only the content differs.
               eu3 padding = kh6.D(dg1.J(yl5.d(bu3.m, 1.0F), dg1.H(composer), true, true), 16.0F, 8.0F);
               st0 measurePolicy = qt0.a(new cs(16.0F, true, new pr1(8)), q90.B, composer, 6);
               int compositeKeyHash = Long.hashCode(composer.T);
               uf4 localMap = composer.l();
               eu3 modifier = qb0.O(composer, padding);
               oy0.d.getClass();
               composer.h0();
               if (composer.S) {
                  composer.k(g83.e0);
               } else {
                  composer.q0();
               }

               an3.Y(q90.Y, composer, measurePolicy);
               an3.Y(q90.X, composer, localMap);
               Integer keyHash = compositeKeyHash;
               an3.Y(q90.Z, composer, keyHash);
               an3.V(composer);
               an3.Y(q90.W, composer, modifier);
               // appLanguage is a String, and its setter descriptor takes Ljava/lang/String; under
               // id 26.
               String appLanguage = ((SettingsUiState) this.uiState.getValue()).appLanguage;
               boolean invalidLanguage = composer.h(this.viewModel);
               Object onAppLanguageChange = composer.Q();
               if (invalidLanguage || onAppLanguageChange == vy0.a) {
                  onAppLanguageChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onAppLanguageChange", "onAppLanguageChange(Ljava/lang/String;)V", 0, 0, 26);
                  composer.n0(onAppLanguageChange);
               }
               // LanguageSection gets only the language and its callback.
               RowContent.LanguageSection(appLanguage, (y92) (xa2) onAppLanguageChange, composer, 0);
               composer.q(true);
            }

            return nj6.a;
         }
         case 2: {
            s94 scope = (s94) first;
            hb2 composer = (hb2) second;
            int changed = ((Number) third).intValue();
            scope.getClass();
            if (!composer.V(changed & 1, (changed & 0x11) != 16)) {
               composer.Y();
            } else {
               eu3 padding = kh6.D(dg1.J(yl5.d(bu3.m, 1.0F), dg1.H(composer), true, true), 16.0F, 8.0F);
               st0 measurePolicy = qt0.a(new cs(16.0F, true, new pr1(8)), q90.B, composer, 6);
               int compositeKeyHash = Long.hashCode(composer.T);
               uf4 localMap = composer.l();
               eu3 modifier = qb0.O(composer, padding);
               oy0.d.getClass();
               composer.h0();
               if (composer.S) {
                  composer.k(g83.e0);
               } else {
                  composer.q0();
               }

               an3.Y(q90.Y, composer, measurePolicy);
               an3.Y(q90.X, composer, localMap);
               Integer keyHash = compositeKeyHash;
               an3.Y(q90.Z, composer, keyHash);
               an3.V(composer);
               an3.Y(q90.W, composer, modifier);
               // This branch caches four boolean callbacks with ids 13 to 16.
               boolean autoReconnect = ((SettingsUiState) this.uiState.getValue()).autoReconnect;
               boolean invalidAutoReconnect = composer.h(this.viewModel);
               Object onAutoReconnectChange = composer.Q();
               if (invalidAutoReconnect || onAutoReconnectChange == vy0.a) {
                  onAutoReconnectChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onAutoReconnectChange", "onAutoReconnectChange(Z)V", 0, 0, 13);
                  composer.n0(onAutoReconnectChange);
               }
               // Each cached callback is cast to y92 right after caching, before the next field is
               // read.
               y92 autoReconnectCallback = (y92) (xa2) onAutoReconnectChange;
               boolean keepConnectedInBackground = ((SettingsUiState) this.uiState.getValue()).keepConnectedInBackground;
               boolean invalidKeepConnected = composer.h(this.viewModel);
               Object onKeepConnectedInBackgroundChange = composer.Q();
               if (invalidKeepConnected || onKeepConnectedInBackgroundChange == vy0.a) {
                  onKeepConnectedInBackgroundChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onKeepConnectedInBackgroundChange", "onKeepConnectedInBackgroundChange(Z)V", 0, 0, 14);
                  composer.n0(onKeepConnectedInBackgroundChange);
               }
               y92 keepConnectedCallback = (y92) (xa2) onKeepConnectedInBackgroundChange;
               boolean notifySessionCompletions = ((SettingsUiState) this.uiState.getValue()).notifySessionCompletions;
               boolean invalidNotify = composer.h(this.viewModel);
               Object onNotifySessionCompletionsChange = composer.Q();
               if (invalidNotify || onNotifySessionCompletionsChange == vy0.a) {
                  onNotifySessionCompletionsChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onNotifySessionCompletionsChange", "onNotifySessionCompletionsChange(Z)V", 0, 0, 15);
                  composer.n0(onNotifySessionCompletionsChange);
               }
               y92 notifyCallback = (y92) (xa2) onNotifySessionCompletionsChange;
               boolean restoreLastSession = ((SettingsUiState) this.uiState.getValue()).restoreLastSession;
               boolean invalidRestore = composer.h(this.viewModel);
               Object onRestoreLastSessionChange = composer.Q();
               if (invalidRestore || onRestoreLastSessionChange == vy0.a) {
                  onRestoreLastSessionChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onRestoreLastSessionChange", "onRestoreLastSessionChange(Z)V", 0, 0, 16);
                  composer.n0(onRestoreLastSessionChange);
               }
               // BehaviorSection takes the four values interleaved with their callbacks.
               BehaviorSettingsKt.BehaviorSection(autoReconnect, autoReconnectCallback, keepConnectedInBackground, keepConnectedCallback, notifySessionCompletions, notifyCallback, restoreLastSession, (y92) (xa2) onRestoreLastSessionChange, composer, 0);
               composer.q(true);
            }

            return nj6.a;
         }
         default: {
            s94 scope = (s94) first;
            hb2 composer = (hb2) second;
            int changed = ((Number) third).intValue();
            scope.getClass();
            if (!composer.V(changed & 1, (changed & 0x11) != 16)) {
               composer.Y();
            } else {
               eu3 padding = kh6.D(dg1.J(yl5.d(bu3.m, 1.0F), dg1.H(composer), true, true), 16.0F, 8.0F);
               st0 measurePolicy = qt0.a(new cs(16.0F, true, new pr1(8)), q90.B, composer, 6);
               int compositeKeyHash = Long.hashCode(composer.T);
               uf4 localMap = composer.l();
               eu3 modifier = qb0.O(composer, padding);
               oy0.d.getClass();
               composer.h0();
               if (composer.S) {
                  composer.k(g83.e0);
               } else {
                  composer.q0();
               }

               an3.Y(q90.Y, composer, measurePolicy);
               an3.Y(q90.X, composer, localMap);
               Integer keyHash = compositeKeyHash;
               an3.Y(q90.Z, composer, keyHash);
               an3.V(composer);
               an3.Y(q90.W, composer, modifier);
               // In the default branch, the setters take ThemePreference and ThemePreset per their
               // descriptors, and the ids run from 10 to 12.
               ThemePreference theme = ((SettingsUiState) this.uiState.getValue()).theme;
               boolean invalidTheme = composer.h(this.viewModel);
               Object onThemeChange = composer.Q();
               if (invalidTheme || onThemeChange == vy0.a) {
                  onThemeChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onThemeChange", "onThemeChange(Lcom/m57/hermescontrol/theme/ThemePreference;)V", 0, 0, 10);
                  composer.n0(onThemeChange);
               }
               y92 themeCallback = (y92) (xa2) onThemeChange;
               boolean useDynamicColors = ((SettingsUiState) this.uiState.getValue()).useDynamicColors;
               boolean invalidDynamicColors = composer.h(this.viewModel);
               Object onUseDynamicColorsChange = composer.Q();
               if (invalidDynamicColors || onUseDynamicColorsChange == vy0.a) {
                  onUseDynamicColorsChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onUseDynamicColorsChange", "onUseDynamicColorsChange(Z)V", 0, 0, 11);
                  composer.n0(onUseDynamicColorsChange);
               }
               y92 dynamicColorsCallback = (y92) (xa2) onUseDynamicColorsChange;
               ThemePreset themePreset = ((SettingsUiState) this.uiState.getValue()).themePreset;
               boolean invalidPreset = composer.h(this.viewModel);
               Object onThemePresetChange = composer.Q();
               if (invalidPreset || onThemePresetChange == vy0.a) {
                  onThemePresetChange = new ActionDispatcher(1, this.viewModel, SettingsViewModel.class, "onThemePresetChange", "onThemePresetChange(Lcom/m57/hermescontrol/theme/ThemePreset;)V", 0, 0, 12);
                  composer.n0(onThemePresetChange);
               }
               // AppearanceSection receives theme, the dynamic-color flag and the preset, each
               // followed by its callback.
               ErrorMapperKt.AppearanceSection(theme, themeCallback, useDynamicColors, dynamicColorsCallback, themePreset, (y92) (xa2) onThemePresetChange, composer, 0);
               composer.q(true);
            }

            return nj6.a;
         }
      }
   }
}
