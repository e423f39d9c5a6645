/*
 * Renders one of six UI bodies, chosen by a kind tag fixed in the constructor, whenever n is
 * invoked with a composer and a change mask. Each constructor puts its arguments into seven
 * untyped capture slots and one boolean in its own order, so a slot's meaning depends on kind, and
 * n casts the slots back with the same mapping before drawing. Kinds 0, 1, 2 and 5 build their
 * layout here: a question form with a submit row, a chat input row with send or stop button, a
 * preset configuration view, and a setup-run panel. Those four run their body only when composer.V
 * accepts the low bits of the change mask and call composer.Y otherwise. Kinds 3 and 4 skip that
 * check and forward everything to xp3.c and an3.k respectively.
 */
package unnamed;

import com.m57.hermescontrol.data.model.MoaConfigPreset;
import com.m57.hermescontrol.data.model.MoaConfigResponse;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import online.turkservis.aiturk.mobil.R;

/**
 * Several composable content bodies sharing one class; {@code kind} selects which body runs.
 */
public final class ComposeLambda2 implements ma2 {

   /**
    * Untyped slots shared by all kinds; each constructor decides which argument lands in which
    * slot, e.g. capture2 is the question list for kind 0 but the StatusInfo for kind 5, so any
    * change to a constructor's assignments must be mirrored in the matching cast block inside n.
    */
   public final Object capture1;
   public final Object capture2;
   public final Object capture3;
   public final Object capture4;
   public final Object capture5;
   public final Object capture6;
   public final Object capture7;

   /**
    * One boolean reused per kind: it switches question numbering and is passed to the option,
    * submit and label lambdas in kind 0, picks the box alignment in kind 1, goes to cp3.b in kind
    * 2, is forwarded in kinds 3 and 4, and gates the success message in kind 5.
    */
   public final boolean enabled;

   /**
    * Branch selector for n; the constructors set 0 through 5, and any value outside 0 to 4 reaches
    * the default branch, which holds the kind 5 panel.
    */
   public final int kind;

   /**
    * Kind 0 question form; numbered goes into enabled, and the two cy3 holders are read through
    * getValue as maps keyed by question id, text for textAnswers and a Set of choices for
    * selectedOptions.
    */
   public ComposeLambda2(final List questions, final PendingQuestion pendingQuestion, final boolean numbered, final cy3 textAnswers, final cy3 selectedOptions, final y92 onOptionSelected, final y92 onSubmit, final w92 onDismiss) {
      this.kind = 0;
      this.capture2 = questions;
      this.capture1 = pendingQuestion;
      this.enabled = numbered;
      this.capture3 = textAnswers;
      this.capture5 = selectedOptions;
      this.capture4 = onOptionSelected;
      this.capture6 = onSubmit;
      this.capture7 = onDismiss;
   }

   /**
    * Kind 5 setup-run panel; status may be null, which the body treats as no exit code, no lines
    * and not in progress.
    */
   public ComposeLambda2(final StatusInfo status, final boolean showSuccess, final String successMessage, final w92 onRun, final String title, final String runningLabel, final String buttonLabel, final String alternateLabel) {
      this.kind = 5;
      this.capture2 = status;
      this.enabled = showSuccess;
      this.capture1 = successMessage;
      this.capture7 = onRun;
      this.capture3 = title;
      this.capture5 = runningLabel;
      this.capture4 = buttonLabel;
      this.capture6 = alternateLabel;
   }

   /**
    * Kind 2 preset configuration; editorState, selectedName and inputText are holders read with
    * getValue on every pass, so the view follows their current values.
    */
   public ComposeLambda2(final MoaConfigPreset preset, final List presets, final cy3 configResponse, final List options, final boolean enabled, final cy3 editorState, final cy3 selectedName, final cy3 inputText) {
      this.kind = 2;
      this.capture1 = preset;
      this.capture2 = presets;
      this.capture3 = configResponse;
      this.capture4 = options;
      this.enabled = enabled;
      this.capture5 = editorState;
      this.capture6 = selectedName;
      this.capture7 = inputText;
   }

   /**
    * Kind 4; the strings and collections are stored only so n can hand them unchanged to an3.k
    * together with enabled.
    */
   public ComposeLambda2(final String title, final String subtitle, final String description, final String footer, final boolean enabled, final Set selectedIds, final List items, final List extraItems, final int flags) {
      this.kind = 4;
      this.capture1 = title;
      this.capture3 = subtitle;
      this.capture5 = description;
      this.capture4 = footer;
      this.enabled = enabled;
      this.capture6 = selectedIds;
      this.capture2 = items;
      this.capture7 = extraItems;
   }

   /**
    * Kind 3; the title, message, items and three callbacks are stored only so n can pass them
    * unchanged to xp3.c.
    */
   public ComposeLambda2(final String title, final String message, final List items, final boolean enabled, final String actionLabel, final w92 onConfirm, final w92 onDismiss, final w92 onSecondary, final int flags) {
      this.kind = 3;
      this.capture1 = title;
      this.capture3 = message;
      this.capture2 = items;
      this.enabled = enabled;
      this.capture5 = actionLabel;
      this.capture7 = onConfirm;
      this.capture4 = onDismiss;
      this.capture6 = onSecondary;
   }

   /**
    * Kind 1 chat input row; runningRequest being non-null is what swaps the send button for a stop
    * button.
    */
   public ComposeLambda2(final boolean enabled, final String runningRequest, final w92 onStop, final u66 inputValue, final w92 onSend, final n73 providedValue, final String hint, final ma2 textField) {
      this.kind = 1;
      this.enabled = enabled;
      this.capture2 = runningRequest;
      this.capture7 = onStop;
      this.capture1 = inputValue;
      this.capture3 = onSend;
      this.capture5 = providedValue;
      this.capture4 = hint;
      this.capture6 = textField;
   }

   /**
    * Draws the body for this instance's kind on composerArg, which every branch casts to hb2, and
    * reads changedArg as an Integer mask in the guarded branches; every path returns the same
    * nj6.a value.
    */
   @Override
   public final Object n(Object composerArg, Object changedArg) {
      int kind = this.kind;
      boolean enabled = this.enabled;
      as empty = vy0.a;
      // Constants read once before the switch so every branch shares the same node factory, base
      // modifier, empty marker and return value.
      kw2 nodeFactory = g83.e0;
      bu3 modifier = bu3.m;
      nj6 unit = nj6.a;
      switch (kind) {
         // Kind 0 lays out a padded column with one block per question, followed by a row holding
         // the submit and dismiss buttons.
         case 0: {
            xx0 setModifier = q90.W;
            xx0 setCompositeKeyHash = q90.Z;
            xx0 setLocalMap = q90.X;
            xx0 setMeasurePolicy = q90.Y;
            List questions = (List) this.capture2;
            PendingQuestion pendingQuestion = (PendingQuestion) this.capture1;
            cy3 textAnswers = (cy3) this.capture3;
            cy3 selectedOptions = (cy3) this.capture5;
            y92 onOptionSelected = (y92) this.capture4;
            y92 onSubmit = (y92) this.capture6;
            w92 onDismiss = (w92) this.capture7;
            hb2 composer = (hb2) composerArg;
            int changed = (Integer) changedArg;
            a30 startAlignment = q90.C;
            // The mask is split into its lowest bit and a test of the two lowest bits: changed = 2
            // passes 0 and false, changed = 3 passes 1 and true; a false result sends control to
            // the composer.Y call at the end of this case.
            if (composer.V(changed & 1, (changed & 3) != 2)) {
               eu3 padded = kh6.C(modifier, 14.0F);
               st0 columnPolicy = qt0.a(pe1.d, startAlignment, composer, 48);
               int keyHash = Long.hashCode(composer.T);
               uf4 localMap = composer.l();
               eu3 materialized = qb0.O(composer, padded);
               oy0.d.getClass();
               composer.h0();
               // composer.S picks between k with the node factory and q0; the same two-way step
               // precedes every layout node built in this method.
               if (composer.S) {
                  composer.k(nodeFactory);
               } else {
                  composer.q0();
               }

               // The four q90 setters are applied in this order to the node just started: policy,
               // local map, key hash through mw0.s, then the materialized modifier.
               an3.Y(setMeasurePolicy, composer, columnPolicy);
               an3.Y(setLocalMap, composer, localMap);
               mw0.s(keyHash, composer, setCompositeKeyHash, composer);
               an3.Y(setModifier, composer, materialized);
               composer.e0(-1787479013);
               Iterator iterator = questions.iterator();
               // index starts at 0 and number is index + 1, so with enabled set the third question
               // reads "3. " followed by its text.
               int index = 0;
               while (iterator.hasNext()) {
                  Object item = iterator.next();
                  int number = index + 1;
                  // index can only turn negative if the count wraps past Integer.MAX_VALUE; that
                  // path calls qe0.j0 and then throws.
                  if (index < 0) {
                     qe0.j0();
                     throw null;
                  }

                  OptionItem question = (OptionItem) item;
                  // The lookup is by question id in pendingQuestion.labels; a non-null entry means
                  // the question already has an answer and no inputs are built for it.
                  String givenAnswer = (String) pendingQuestion.labels.get(question.id);
                  // A thin divider with 12 of vertical padding separates questions, so it is drawn
                  // before every question except the first.
                  if (index > 0) {
                     // Each arm calls e0 with its own constant and closes with q(false), even when
                     // it draws nothing, so the call sequence matches whichever arm runs.
                     composer.e0(135584118);
                     rc0.c(kh6.E(modifier, 0.0F, 12.0F, 1), 0.0F, zs0.b(0.5F, ((ht0) composer.j(jt0.a)).B), composer, 6, 2);
                     composer.q(false);
                  } else {
                     composer.e0(135818602);
                     composer.q(false);
                  }

                  // The numbered arm also passes weight x72.s and the matching flag 1572912
                  // instead of 48; the plain arm leaves weight null.
                  if (enabled) {
                     composer.e0(135881873);
                     String numberedText = number + ". " + question.text;
                     f86 textStyle = ((ai6) composer.j(ci6.a)).k;
                     x72 weight = x72.s;
                     long textColor = ((ht0) composer.j(jt0.a)).q;
                     i76.b(numberedText, yl5.f(modifier, 1.0F), textColor, 0L, null, weight, null, 0L, null, 0L, 0, false, 0, 0, null, textStyle, composer, 1572912, 0, 131000);
                     composer.q(false);
                  } else {
                     composer.e0(136267358);
                     String questionText = question.text;
                     f86 textStyle = ((ai6) composer.j(ci6.a)).k;
                     long textColor = ((ht0) composer.j(jt0.a)).q;
                     i76.b(questionText, yl5.f(modifier, 1.0F), textColor, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, textStyle, composer, 48, 0, 131064);
                     composer.q(false);
                  }

                  if (givenAnswer != null) {
                     // The question is already answered: show the answer instead of inputs.
                     composer.e0(136645527);
                     // The answer sits in a full-width surface with rounded corner 8, and
                     // StringContentLambda receives the stored answer text.
                     eu3 answerModifier = kh6.G(yl5.f(modifier, 1.0F), 0.0F, 8.0F, 0.0F, 0.0F, 13);
                     long surfaceColor = ((ht0) composer.j(jt0.a)).h;
                     gy5.a(answerModifier, r35.b(8.0F), surfaceColor, 0L, 0.0F, 0.0F, null, zd0.E(2081195434, new StringContentLambda(givenAnswer, 14), composer), composer, 12582918, 120);
                     composer.q(false);
                  } else {
                     composer.e0(137950472);
                     // Multi-select questions get a "Select all that apply" hint with 2 of spacing
                     // above it in the hint style and color.
                     if (question.multiSelect) {
                        iw1.p(2.0F, 137878800, composer, composer, modifier);
                        f86 hintStyle = ((ai6) composer.j(ci6.a)).o;
                        long hintColor = ((ht0) composer.j(jt0.a)).s;
                        i76.b("Select all that apply", yl5.f(modifier, 1.0F), hintColor, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, hintStyle, composer, 54, 0, 131064);
                        composer.q(false);
                     } else {
                        composer.e0(138272810);
                        composer.q(false);
                     }

                     // Options are laid out in a flow with 6 of spacing both ways; a question with
                     // an empty option list gets no flow and only the text field.
                     if (!((Collection) question.options).isEmpty()) {
                        iw1.p(8.0F, 138404095, composer, composer, modifier);
                        eu3 flowModifier = yl5.f(modifier, 1.0F);
                        cs horizontalSpacing = new cs(6.0F, true, new pr1(8));
                        cs verticalSpacing = new cs(6.0F, true, new pr1(8));
                        // OptionToggleLambda is given both answer holders and onOptionSelected, so
                        // a toggle can read and change either the selection or the text for this
                        // question.
                        OptionToggleLambda optionContent = new OptionToggleLambda(question, selectedOptions, enabled, textAnswers, onOptionSelected, 2);
                        yb0.c(flowModifier, horizontalSpacing, verticalSpacing, null, 0, 0, zd0.E(-1695881691, optionContent, composer), composer, 1573302, 56);
                        composer.q(false);
                     } else {
                        composer.e0(140936330);
                        composer.q(false);
                     }

                     xq3.n(composer, yl5.h(modifier, 8.0F));
                     // A question with no entry in the text map shows an empty field, so the text
                     // field is never handed null.
                     String answer = (String) ((Map) textAnswers.getValue()).get(question.id);
                     if (answer == null) {
                        answer = "";
                     }

                     eu3 fieldModifier = yl5.f(modifier, 1.0F);
                     // The StateLambda that changes this question's text is rebuilt only when
                     // composer.f or composer.h flags textAnswers or the question, or when Q
                     // returns the empty marker; the new one is passed to n0.
                     boolean invalid = composer.f(textAnswers) | composer.h(question);
                     Object onValueChange = composer.Q();
                     if (invalid || onValueChange == empty) {
                        onValueChange = new StateLambda(24, question, textAnswers);
                        composer.n0(onValueChange);
                     }

                     cp3.e(answer, (y92) onValueChange, fieldModifier, false, false, null, zd0.E(-16522718, new ClickLambda(question, 11), composer), null, null, null, false, null, null, null, true, 0, 0, null, null, composer, 1573248, 12582912, 8257464);
                     composer.q(false);
                  }

                  // Advance to the next question number; number equals index + 1 from the top of
                  // the loop.
                  index = number;
               }

               // After the last question the button row opens, with 8 of spacing between its
               // children.
               m23.t(composer, false, modifier, 12.0F, composer);
               eu3 rowModifier = yl5.f(modifier, 1.0F);
               y35 rowPolicy = x35.a(new cs(8.0F, true, new pr1(9)), q90.y, composer, 6);
               int rowKeyHash = Long.hashCode(composer.T);
               uf4 rowLocalMap = composer.l();
               eu3 rowMaterialized = qb0.O(composer, rowModifier);
               oy0.d.getClass();
               composer.h0();
               if (composer.S) {
                  composer.k(nodeFactory);
               } else {
                  composer.q0();
               }

               an3.Y(setMeasurePolicy, composer, rowPolicy);
               an3.Y(setLocalMap, composer, rowLocalMap);
               mw0.s(rowKeyHash, composer, setCompositeKeyHash, composer);
               an3.Y(setModifier, composer, rowMaterialized);
               // Submitting is allowed once any question has a selection or non-blank text.
               boolean hasAnswer = false;
               // A question counts when its selection set is non-empty, or else when its text is
               // non-null and dv5.A0 rejects it; e.g. with question one absent from both maps and
               // question two having set {a}, the first is skipped and the second ends the loop
               // with hasAnswer true.
               for (Object item : questions) {
                  OptionItem question = (OptionItem) item;
                  Set selected = (Set) ((Map) selectedOptions.getValue()).get(question.id);
                  if (selected == null || selected.isEmpty()) {
                     CharSequence text = (CharSequence) ((Map) textAnswers.getValue()).get(question.id);
                     if (text == null || dv5.A0(text)) {
                        continue;
                     }
                  }

                  hasAnswer = true;
                  break;
               }

               // The submit lambda captures enabled, the list, both holders and both callbacks, so
               // a change to any of them rebuilds it before it reaches ts2.b.
               boolean invalidSubmit = composer.g(enabled) | composer.h(questions) | composer.f(selectedOptions) | composer.f(textAnswers) | composer.f(onSubmit) | composer.f(onOptionSelected);
               Object onSubmitClick = composer.Q();
               if (invalidSubmit || onSubmitClick == empty) {
                  onSubmitClick = new SubmitAnswersLambda(enabled, questions, onSubmit, onOptionSelected, selectedOptions, textAnswers);
                  composer.n0(onSubmitClick);
               }

               // hasAnswer fills the third argument of ts2.b, so the submit control depends on the
               // check above, while the dismiss control gets false in that position.
               ts2.b((w92) onSubmitClick, null, hasAnswer, null, null, null, null, zd0.E(-2143359261, new BooleanContentLambda(enabled, 5), composer), composer, 805306368, 506);
               ts2.d(onDismiss, null, false, null, null, null, s60.n, composer, 805306368, 510);
               composer.q(true);
               composer.q(true);
               return unit;
            }

            composer.Y();
            return unit;
         }
         // Kind 1 draws a padded row: a weighted box holding the text field, a 4-wide spacer, then
         // a 36-sized stop or send button.
         case 1: {
            float disabledContentAlpha = t31.p0_2;
            it0 disabledContentToken = t31.o0;
            float disabledContainerAlpha = t31.n0;
            it0 disabledContainerToken = t31.m0_2;
            it0 contentToken = t31.q0_2;
            it0 containerToken = t31.l0;
            String runningRequest = (String) this.capture2;
            w92 onStop = (w92) this.capture7;
            u66 inputValue = (u66) this.capture1;
            w92 onSend = (w92) this.capture3;
            n73 providedValue = (n73) this.capture5;
            String hint = (String) this.capture4;
            ma2 textField = (ma2) this.capture6;
            hb2 composer = (hb2) composerArg;
            int changed = (Integer) changedArg;
            if (composer.V(changed & 1, (changed & 3) != 2)) {
               eu3 padded = kh6.F(yl5.f(modifier, 1.0F), 14.0F, 6.0F, 4.0F, 6.0F);
               b30 centerVertically = q90.z;
               y35 rowPolicy = x35.a(pe1.b, centerVertically, composer, 48);
               int keyHash = Long.hashCode(composer.T);
               uf4 localMap = composer.l();
               eu3 materialized = qb0.O(composer, padded);
               oy0.d.getClass();
               composer.h0();
               if (composer.S) {
                  composer.k(nodeFactory);
               } else {
                  composer.q0();
               }

               xx0 setMeasurePolicy = q90.Y;
               an3.Y(setMeasurePolicy, composer, rowPolicy);
               xx0 setLocalMap = q90.X;
               an3.Y(setLocalMap, composer, localMap);
               Integer keyHashValue = keyHash;
               xx0 setCompositeKeyHash = q90.Z;
               an3.Y(setCompositeKeyHash, composer, keyHashValue);
               an3.V(composer);
               xx0 setModifier = q90.W;
               y83 weighted = iw1.e(composer, materialized, setModifier, 1.0F, true);
               // enabled picks the box alignment, q90.u when set and q90.s otherwise.
               hl3 boxPolicy = c70.d(enabled ? q90.u : q90.s, false);
               int boxKeyHash = Long.hashCode(composer.T);
               uf4 boxLocalMap = composer.l();
               eu3 boxModifier = qb0.O(composer, weighted);
               composer.h0();
               if (composer.S) {
                  composer.k(nodeFactory);
               } else {
                  composer.q0();
               }

               an3.Y(setMeasurePolicy, composer, boxPolicy);
               an3.Y(setLocalMap, composer, boxLocalMap);
               mw0.s(boxKeyHash, composer, setCompositeKeyHash, composer);
               an3.Y(setModifier, composer, boxModifier);
               // providedValue passes through l01.n.a, and ChatInputLambda gets the input value,
               // hint, enabled and the caller's textField content.
               vc0.a(l01.n.a(providedValue), zd0.E(-201038193, new ChatInputLambda(inputValue, hint, enabled, textField), composer), composer, 56);
               composer.q(true);
               xq3.n(composer, yl5.r(modifier, 4.0F));
               if (runningRequest != null) {
                  // A request is running: show the stop button.
                  composer.e0(-481723118);
                  eu5 colorsLocal = jt0.a;
                  long containerColor = ((ht0) composer.j(colorsLocal)).y;
                  long contentColor = ((ht0) composer.j(colorsLocal)).z;
                  long unspecified = zs0.l;
                  ht0 colors = (ht0) composer.j(colorsLocal);
                  el2 defaults = colors.i0;
                  // colors.i0 holds the default button colors; when null they are built from the
                  // six tokens, with the disabled pair run through zs0.b with their alpha, and
                  // written back so later passes reuse them.
                  if (defaults == null) {
                     defaults = new el2(jt0.d(colors, containerToken), jt0.d(colors, contentToken), zs0.b(disabledContainerAlpha, jt0.d(colors, disabledContainerToken)), zs0.b(disabledContentAlpha, jt0.d(colors, disabledContentToken)));
                     colors.i0 = defaults;
                  }

                  // The stop button replaces container and content colors with y and z from the
                  // color scheme and passes zs0.l for both disabled colors.
                  el2 stopColors = defaults.a(containerColor, contentColor, unspecified, unspecified);
                  // The stop button passes false where the send button passes canSend, and each
                  // carries its own test tag string.
                  nh.l(onStop, s60.S(yl5.n(modifier, 36.0F), "group_chat_composer_stop_button"), false, stopColors, null, ss2.t, composer, 1572912, 52);
                  composer.q(false);
               } else {
                  composer.e0(-480574971);
                  // canSend negates dv5.A0 on the current input text, the same test kind 0 uses on
                  // typed answers.
                  boolean canSend = !dv5.A0(inputValue.a.n);
                  ht0 colors = (ht0) composer.j(jt0.a);
                  el2 defaults = colors.i0;
                  if (defaults == null) {
                     defaults = new el2(jt0.d(colors, containerToken), jt0.d(colors, contentToken), zs0.b(disabledContainerAlpha, jt0.d(colors, disabledContainerToken)), zs0.b(disabledContentAlpha, jt0.d(colors, disabledContentToken)));
                     colors.i0 = defaults;
                  }

                  // The send button uses the cached defaults unchanged and ss2.u as its content.
                  nh.l(onSend, s60.S(yl5.n(modifier, 36.0F), "group_chat_send_button"), canSend, defaults, null, ss2.u, composer, 1572912, 48);
                  composer.q(false);
               }

               composer.q(true);
            } else {
               composer.Y();
            }

            return unit;
         }
         // Kind 2 shows cp3.c when an edit state and a preset both exist, and cp3.b with the full
         // callback set otherwise.
         case 2: {
            MoaConfigPreset preset = (MoaConfigPreset) this.capture1;
            List presets = (List) this.capture2;
            cy3 configResponse = (cy3) this.capture3;
            List options = (List) this.capture4;
            cy3 editorState = (cy3) this.capture5;
            cy3 selectedName = (cy3) this.capture6;
            cy3 inputText = (cy3) this.capture7;
            hb2 composer = (hb2) composerArg;
            int changed = (Integer) changedArg;
            if (composer.V(changed & 1, (changed & 3) != 2)) {
               // Both tests are needed: with a null preset the main view is drawn even while
               // editorState holds a value.
               if ((ConfigState) editorState.getValue() != null && preset != null) {
                  composer.e0(-1687844180);
                  MoaConfigResponse response = (MoaConfigResponse) configResponse.getValue();
                  String selected = (String) selectedName.getValue();
                  ConfigState editing = (ConfigState) editorState.getValue();
                  // onSave captures configResponse and editorState and is rebuilt only when
                  // configResponse is flagged or Q gives the empty marker.
                  boolean invalid = composer.f(configResponse);
                  Object onSave = composer.Q();
                  if (invalid || onSave == empty) {
                     onSave = new StateLambda2(configResponse, editorState, 15);
                     composer.n0(onSave);
                  }

                  y92 onSaveCallback = (y92) onSave;
                  // onClose captures only editorState, so it is built once, when Q returns the
                  // empty marker, and reused after that.
                  Object onClose = composer.Q();
                  if (onClose == empty) {
                     onClose = new StateSetterAction(editorState, 1);
                     composer.n0(onClose);
                  }

                  // The last argument joins MoaConfigResponse.$stable shifted left by 3 with the
                  // fixed 0x30000 bits.
                  cp3.c(presets, response, selected, editing, onSaveCallback, (w92) onClose, composer, MoaConfigResponse.$stable << 3 | 0x30000);
                  composer.q(false);
               } else {
                  composer.e0(-1687171387);
                  MoaConfigResponse response = (MoaConfigResponse) configResponse.getValue();
                  String selected = (String) selectedName.getValue();
                  String input = (String) inputText.getValue();
                  // Callbacks that capture only state holders are built once on the empty marker;
                  // those that also capture preset, options or configResponse are rebuilt whenever
                  // those are flagged.
                  Object nameChange = composer.Q();
                  if (nameChange == empty) {
                     nameChange = new ClickLambda2(selectedName, 9);
                     composer.n0(nameChange);
                  }

                  y92 onNameChange = (y92) nameChange;
                  Object inputChange = composer.Q();
                  if (inputChange == empty) {
                     inputChange = new ClickLambda2(inputText, 6);
                     composer.n0(inputChange);
                  }

                  y92 onInputChange = (y92) inputChange;
                  boolean createInvalid = composer.f(configResponse) | composer.h(preset);
                  Object create = composer.Q();
                  if (createInvalid || create == empty) {
                     // The create action captures the preset, the input text holder, the response
                     // holder and the selected name holder.
                     create = new UiActionThunk(preset, inputText, configResponse, selectedName, 11);
                     composer.n0(create);
                  }

                  w92 onCreate = (w92) create;
                  boolean optionInvalid = composer.h(options) | composer.f(configResponse);
                  Object optionPick = composer.Q();
                  if (optionInvalid || optionPick == empty) {
                     // The option-pick and preset-action callbacks are both ActionCoroutine2
                     // instances, told apart by the last argument, 4 here and 5 below.
                     optionPick = new ActionCoroutine2(options, selectedName, configResponse, 4);
                     composer.n0(optionPick);
                  }

                  w92 onOptionPick = (w92) optionPick;
                  boolean presetChangeInvalid = composer.h(preset) | composer.f(configResponse);
                  Object presetChange = composer.Q();
                  if (presetChangeInvalid || presetChange == empty) {
                     // MoaPresetEditor is used twice with different last arguments, 0 for
                     // onPresetChange and 1 for onPresetUpdate, both capturing preset,
                     // configResponse and selectedName.
                     presetChange = new MoaPresetEditor(preset, configResponse, selectedName, 0);
                     composer.n0(presetChange);
                  }

                  y92 onPresetChange = (y92) presetChange;
                  Object editorOpen = composer.Q();
                  if (editorOpen == empty) {
                     editorOpen = new ClickLambda2(editorState, 7);
                     composer.n0(editorOpen);
                  }

                  y92 onEditorOpen = (y92) editorOpen;
                  Object editorAction = composer.Q();
                  if (editorAction == empty) {
                     editorAction = new StateSetterAction(editorState, 0);
                     composer.n0(editorAction);
                  }

                  w92 onEditorAction = (w92) editorAction;
                  boolean presetActionInvalid = composer.h(preset) | composer.f(configResponse);
                  Object presetAction = composer.Q();
                  if (presetActionInvalid || presetAction == empty) {
                     presetAction = new ActionCoroutine2(preset, configResponse, selectedName, 5);
                     composer.n0(presetAction);
                  }

                  w92 onPresetAction = (w92) presetAction;
                  boolean presetUpdateInvalid = composer.h(preset) | composer.f(configResponse);
                  Object presetUpdate = composer.Q();
                  if (presetUpdateInvalid || presetUpdate == empty) {
                     presetUpdate = new MoaPresetEditor(preset, configResponse, selectedName, 1);
                     composer.n0(presetUpdate);
                  }

                  y92 onPresetUpdate = (y92) presetUpdate;
                  boolean refreshInvalid = composer.f(configResponse);
                  Object refresh = composer.Q();
                  if (refreshInvalid || refresh == empty) {
                     refresh = new ItemLambda(configResponse, selectedName, 15);
                     composer.n0(refresh);
                  }

                  w92 onRefresh = (w92) refresh;
                  // Combines a fixed high constant with MoaConfigResponse.$stable and
                  // MoaConfigPreset.$stable shifted left by 9.
                  int flags = 0xd80000 | MoaConfigResponse.$stable | MoaConfigPreset.$stable << 9;
                  // cp3.b gets current values read from the holders plus this.enabled, followed by
                  // the ten callbacks in a fixed order that must match its parameter list.
                  cp3.b(response, options, selected, preset, input, this.enabled, onNameChange, onInputChange, onCreate, onOptionPick, onPresetChange, onEditorOpen, onEditorAction, onPresetAction, onPresetUpdate, onRefresh, composer, flags);
                  composer.q(false);
               }
            } else {
               composer.Y();
            }

            return unit;
         }
         // Kind 3 has no mask check; all captured values plus enabled go straight to xp3.c with
         // eq3.N(1) as the final argument.
         case 3: {
            String title = (String) this.capture1;
            String message = (String) this.capture3;
            List items = (List) this.capture2;
            String actionLabel = (String) this.capture5;
            w92 onConfirm = (w92) this.capture7;
            w92 onDismiss = (w92) this.capture4;
            w92 onSecondary = (w92) this.capture6;
            hb2 composer = (hb2) composerArg;
            int flags = eq3.N(1);
            xp3.c(title, message, items, this.enabled, actionLabel, onConfirm, onDismiss, onSecondary, composer, flags);
            return unit;
         }
         // Kind 4 likewise forwards its captures and enabled to an3.k with eq3.N(1) as the final
         // argument.
         case 4: {
            String title = (String) this.capture1;
            String subtitle = (String) this.capture3;
            String description = (String) this.capture5;
            String footer = (String) this.capture4;
            Set selectedIds = (Set) this.capture6;
            List items = (List) this.capture2;
            List extraItems = (List) this.capture7;
            hb2 composer = (hb2) composerArg;
            int flags = eq3.N(1);
            an3.k(title, subtitle, description, footer, this.enabled, selectedIds, items, extraItems, composer, flags);
            return unit;
         }
         // Kind 5 draws a padded column: a row with a weighted inner column (title and optional
         // result line), an optional success message and the run button, then an optional log
         // surface.
         default: {
            StatusInfo status = (StatusInfo) this.capture2;
            String successMessage = (String) this.capture1;
            w92 onRun = (w92) this.capture7;
            String title = (String) this.capture3;
            String runningLabel = (String) this.capture5;
            String buttonLabel = (String) this.capture4;
            String alternateLabel = (String) this.capture6;
            hb2 composer = (hb2) composerArg;
            int changed = (Integer) changedArg;
            if (composer.V(changed & 1, (changed & 3) != 2)) {
               eu3 padded = kh6.C(modifier, 12.0F);
               cs spacing = new cs(8.0F, true, new pr1(8));
               a30 startAlignment = q90.B;
               st0 columnPolicy = qt0.a(spacing, startAlignment, composer, 6);
               int keyHash = Long.hashCode(composer.T);
               uf4 localMap = composer.l();
               eu3 materialized = qb0.O(composer, padded);
               oy0.d.getClass();
               composer.h0();
               if (composer.S) {
                  composer.k(nodeFactory);
               } else {
                  composer.q0();
               }

               xx0 setMeasurePolicy = q90.Y;
               an3.Y(setMeasurePolicy, composer, columnPolicy);
               xx0 setLocalMap = q90.X;
               an3.Y(setLocalMap, composer, localMap);
               Integer keyHashValue = keyHash;
               xx0 setCompositeKeyHash = q90.Z;
               an3.Y(setCompositeKeyHash, composer, keyHashValue);
               an3.V(composer);
               xx0 setModifier = q90.W;
               an3.Y(setModifier, composer, materialized);
               b30 centerVertically = q90.z;
               y35 rowPolicy = x35.a(pe1.b, centerVertically, composer, 48);
               int rowKeyHash = Long.hashCode(composer.T);
               uf4 rowLocalMap = composer.l();
               eu3 rowModifier = qb0.O(composer, modifier);
               composer.h0();
               if (composer.S) {
                  composer.k(nodeFactory);
               } else {
                  composer.q0();
               }

               an3.Y(setMeasurePolicy, composer, rowPolicy);
               an3.Y(setLocalMap, composer, rowLocalMap);
               mw0.s(rowKeyHash, composer, setCompositeKeyHash, composer);
               y83 weighted = iw1.e(composer, rowModifier, setModifier, 1.0F, true);
               st0 innerPolicy = qt0.a(pe1.d, startAlignment, composer, 0);
               int innerKeyHash = Long.hashCode(composer.T);
               uf4 innerLocalMap = composer.l();
               eu3 innerModifier = qb0.O(composer, weighted);
               composer.h0();
               if (composer.S) {
                  composer.k(nodeFactory);
               } else {
                  composer.q0();
               }

               an3.Y(setMeasurePolicy, composer, innerPolicy);
               an3.Y(setLocalMap, composer, innerLocalMap);
               mw0.s(innerKeyHash, composer, setCompositeKeyHash, composer);
               an3.Y(setModifier, composer, innerModifier);
               eu5 typographyLocal = ci6.a;
               f86 bodyStyle = ((ai6) composer.j(typographyLocal)).l;
               eu5 colorsLocal = jt0.a;
               i76.b(title, null, ((ht0) composer.j(colorsLocal)).s, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0, 131066);
               Number exitCode;
               // The exit code is null both when status is null and when status.exitCode is null;
               // either way no result line is drawn.
               if (status != null) {
                  exitCode = status.exitCode;
               } else {
                  exitCode = null;
               }

               if (exitCode == null) {
                  composer.e0(-636666518);
                  composer.q(false);
               } else {
                  composer.e0(-636666517);
                  int code = exitCode.intValue();
                  xq3.n(composer, yl5.h(modifier, 2.0F));
                  String resultText;
                  // Exit code 0 picks the done_ok string and scheme color a; any other code, e.g.
                  // 1 or -1, picks done_fail and color w, and the code is the format argument in
                  // both.
                  if (code == 0) {
                     composer.e0(8618217);
                     resultText = xq3.N(R.string.toolset_post_setup_done_ok, new Object[]{code}, composer);
                     composer.q(false);
                  } else {
                     composer.e0(8752199);
                     resultText = xq3.N(R.string.toolset_post_setup_done_fail, new Object[]{code}, composer);
                     composer.q(false);
                  }

                  f86 resultStyle = ((ai6) composer.j(typographyLocal)).l;
                  x72 weight = x72.r;
                  long resultColor;
                  if (code == 0) {
                     composer.e0(9096609);
                     resultColor = ((ht0) composer.j(colorsLocal)).a;
                     composer.q(false);
                  } else {
                     composer.e0(9206659);
                     resultColor = ((ht0) composer.j(colorsLocal)).w;
                     composer.q(false);
                  }

                  // The result line uses weight x72.r and the color chosen above in the same body
                  // style as the title.
                  i76.b(resultText, null, resultColor, 0L, null, weight, null, 0L, null, 0L, 0, false, 0, 0, null, resultStyle, composer, 1572864, 0, 131002);
                  composer.q(false);
               }

               // Closes the inner column, so the success message and button follow it inside the
               // row.
               composer.q(true);
               // The success message appears only when enabled is set and no status exists yet; a
               // present status hides it even after a run.
               if (enabled && status == null) {
                  composer.e0(53288195);
                  br3.m(successMessage, ChatStatus.SUCCESS, null, composer, 48);
                  m23.v(modifier, 8.0F, composer, false);
               } else {
                  composer.e0(53448682);
                  composer.q(false);
               }

               if (status != null && status.inProgress) {
                  // While running, the button does nothing and shows the running label.
                  composer.e0(53513720);
                  Object noOp = composer.Q();
                  if (noOp == empty) {
                     // The placeholder click action captures nothing, so it is built once on the
                     // empty marker and reused.
                     noOp = new ClickLambda3(21);
                     composer.n0(noOp);
                  }

                  ts2.a((w92) noOp, null, false, null, null, null, null, null, zd0.E(408333274, new LabelContentLambda(runningLabel, 19), composer), composer, 805306758, 506);
                  composer.q(false);
               } else {
                  composer.e0(53972303);
                  // Otherwise onRun is wired, and the label content decides between buttonLabel
                  // and alternateLabel using enabled.
                  ts2.a(onRun, null, false, null, null, null, null, null, zd0.E(-782601501, new LabelsContentLambda(1, buttonLabel, alternateLabel, enabled), composer), composer, 805306368, 510);
                  composer.q(false);
               }

               composer.q(true);
               // A null status or null lines both fall back to fu1.m, so the isEmpty call below
               // always gets a non-null list.
               List lines;
               if (status != null) {
                  lines = status.lines;
               } else {
                  lines = null;
               }

               if (lines == null) {
                  lines = fu1.m;
               }

               // The log surface is drawn while a run is in progress even with no lines, or
               // whenever lines exist; a finished run with no lines draws nothing.
               if (status != null && status.inProgress || !((Collection) lines).isEmpty()) {
                  composer.e0(1455173366);
                  l81 shape = ((fj5) composer.j(hj5.a)).b;
                  long surfaceColor = ((ht0) composer.j(colorsLocal)).r;
                  // ListLambda receives the lines and runningLabel to fill the full-width surface
                  // that uses the scheme's shape and color r.
                  gy5.a(yl5.f(modifier, 1.0F), shape, surfaceColor, 0L, 0.0F, 0.0F, null, zd0.E(800585834, new ListLambda(lines, runningLabel), composer), composer, 12582918, 120);
                  composer.q(false);
               } else {
                  composer.e0(1456040622);
                  composer.q(false);
               }

               // Closes the outer column opened at the start of this branch.
               composer.q(true);
            } else {
               composer.Y();
            }

            return unit;
         }
      }
   }
}
