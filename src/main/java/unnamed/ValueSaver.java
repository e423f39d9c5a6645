/*
 * Turns text-related values into saveable forms, with kind, set at construction, picking the
 * conversion. Simple wrappers are unwrapped to their inner value. Composite values become lists
 * whose parts are saved through TextSavers.save with a matching saver and the same scope. A few
 * sentinel values save as Boolean.FALSE. The element order of each list is a format that the
 * restore side has to read back in the same order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ValueSaver implements SuspendFunction2 {
    public final int kind;

    public ValueSaver(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object scopeArg, Object value) {
        int k = this.kind;
        Scope scope = (Scope) scopeArg;
        // Cases 2, 5, 7, 11 to 15, 22, 24 to 27 and the default return one plain field. The others
        // pass the value through or build lists or marker values.
        switch (k) {
            case 0:
                // Kind 0 passes the value through untouched.
                return value;

            case 1: {
                InlineNode node = (InlineNode) value;
                Object text = node.text;
                // Saved as [text, saved annotations].
                return CollectionUtils.listOf(text, TextSavers.save(node.annotations, TextSavers.ANNOTATION_LIST_SAVER, scope));
            }

            case 2:
                // Single-field wrappers like this one are saved as their bare inner value.
                return ((TextEmphasis) value).value;

            case 3: {
                GeometricTransform x = (GeometricTransform) value;
                // Saved as [scaleX, skewX].
                return CollectionUtils.listOf(x.scaleX, x.skewX);
            }

            case 4: {
                TextIndentSpec z = (TextIndentSpec) value;
                long a = z.firstLine;
                // Both indents go through the same text-unit saver, first line before rest.
                PackedTextUnit pixelsKey = new PackedTextUnit(a);
                TextSaver serverValue = TextSavers.TEXT_UNIT_SAVER;
                Object first = TextSavers.save(pixelsKey, serverValue, scope);

                long b = z.restLine;
                Object second = TextSavers.save(new PackedTextUnit(b), serverValue, scope);

                return CollectionUtils.listOf(first, second);
            }

            case 5:
                return ((FontWeightValue) value).weight;

            case 6: {
                LinkAnnotation link = (LinkAnnotation) value;
                return CollectionUtils.listOf(link.url, TextSavers.save(link.styles, TextSavers.LINK_STYLES_SAVER, scope));
            }

            case 7:
                return ((BaselineShiftValue) value).multiplier;

            case 8: {
                List list = (List) value;
                // The result is presized to the input length and keeps the input order.
                ArrayList result = new ArrayList<>(list.size());
                for (int i = 0, size = ((Collection) list).size(); i < size; i++) {
                    result.add(TextSavers.save((AnnotationRange) list.get(i), TextSavers.ANNOTATION_RANGE_SAVER, scope));
                }
                return result;
            }

            case 9: {
                PackedIntSize w = (PackedIntSize) value;
                // The high 32 bits give the first number and the low 32 bits the second. For
                // example, packed 0x0000000A00000014 saves as [10, 20].
                Integer x = (int) (w.packed >> 32);
                Integer y = (int) (w.packed & 0xFFFFFFFFL);
                return CollectionUtils.listOf(x, y);
            }

            case 10: {
                ShadowSpec shadow = (ShadowSpec) value;
                long color = shadow.color;
                Object colorVal = TextSavers.save(new ColorValue(color), TextSavers.COLOR_SAVER, scope);

                long offset = shadow.offset;
                Object offsetVal = TextSavers.save(new PackedOffset(offset), TextSavers.OFFSET_SAVER, scope);

                // Saved as [color, offset, blurRadius].
                return CollectionUtils.listOf(colorVal, offsetVal, shadow.blurRadius);
            }

            case 11:
                return ((TextAlignValue) value).value;

            case 12:
                return ((TextDirectionValue) value).value;

            case 13:
                return ((HyphensValue) value).value;

            case 14:
                return ((FontStyleValue) value).value;

            case 15:
                return ((FontSynthesisValue) value).value;

            case 16: {
                PackedTextUnit optValue = (PackedTextUnit) value;
                long p = PackedTextUnit.UNSPECIFIED;
                // A value equal to UNSPECIFIED saves as Boolean.FALSE instead of a list.
                boolean isUnset = (optValue != null ? PackedTextUnit.same(optValue.packed, p) ? 1 : 0 : 0) != 0;

                if (isUnset) return Boolean.FALSE;

                // Otherwise the magnitude and the unit kind are saved separately, the kind through
                // its own saver, giving [magnitude, saved kind].
                Object width = PackedTextUnit.magnitude(optValue.packed);
                long kindBits = PackedTextUnit.kindBits(optValue.packed);
                Object height = TextSavers.save(new TextUnitKind(kindBits), TextSavers.TEXT_UNIT_TYPE_SAVER, scope);

                return CollectionUtils.listOf(width, height);
            }

            case 17: {
                ClickableLink link = (ClickableLink) value;
                return CollectionUtils.listOf(link.tag, TextSavers.save(link.styles, TextSavers.LINK_STYLES_SAVER, scope));
            }

            case 18: {
                long fontVariant = ((TextUnitKind) value).packed;
                // Two particular packed values map to 0 and 1. Every other value saves as
                // Boolean.FALSE.
                return TextUnitKind.same(fontVariant, 8589934592L) ? (Object) 0
                        : (TextUnitKind.same(fontVariant, 4294967296L) ? (Object) 1 : Boolean.FALSE);
            }

            case 19: {
                PackedOffset b2 = (PackedOffset) value;
                // A value equal to this constant saves as Boolean.FALSE. Any other is split into
                // its high and low 32 bits, and each is reinterpreted as float bits.
                boolean isVector = (b2 != null ? PackedOffset.same(b2.packed, 9205357640488583168L) ? 1 : 0 : 0) != 0;
                if (isVector) return Boolean.FALSE;
                return CollectionUtils.listOf(
                    Float.valueOf(Float.intBitsToFloat((int) (b2.packed >> 32))),
                    Float.valueOf(Float.intBitsToFloat((int) (b2.packed & 0xFFFFFFFFL)))
                );
            }

            case 20: {
                AnnotationRange token = (AnnotationRange) value;
                Object part = token.item;

                AnnotationKind type;
                // The item's class picks the kind, tested in this order. An item of any other
                // class goes to IllegalStateLogger.fail, and null is returned.
                if (part instanceof ParagraphSpec) type = AnnotationKind.Paragraph;
                else if (part instanceof SpanSpec) type = AnnotationKind.Span;
                else if (part instanceof VerbatimMarker) type = AnnotationKind.VerbatimTts;
                else if (part instanceof UrlMarker) type = AnnotationKind.Url;
                else if (part instanceof LinkAnnotation) type = AnnotationKind.Link;
                else if (part instanceof ClickableLink) type = AnnotationKind.Clickable;
                else if (part instanceof StringAnnotation) type = AnnotationKind.String;
                else {
                    IllegalStateLogger.fail();
                    return null;
                }

                Object serialized;
                // Ordinals 0 to 6 must match the enum order Paragraph, Span, VerbatimTts, Url,
                // Link, Clickable, String. Otherwise an item would be cast to the wrong class.
                switch (type.ordinal()) {
                    case 0: {
                        part.getClass();
                        serialized = TextSavers.save((ParagraphSpec) part, TextSavers.PARAGRAPH_STYLE_SAVER, scope);
                        break;
                    }
                    case 1: {
                        part.getClass();
                        serialized = TextSavers.save((SpanSpec) part, TextSavers.SPAN_STYLE_SAVER, scope);
                        break;
                    }
                    case 2: {
                        part.getClass();
                        serialized = TextSavers.save((VerbatimMarker) part, TextSavers.VERBATIM_SAVER, scope);
                        break;
                    }
                    case 3: {
                        part.getClass();
                        serialized = TextSavers.save((UrlMarker) part, TextSavers.URL_SAVER, scope);
                        break;
                    }
                    case 4: {
                        part.getClass();
                        serialized = TextSavers.save((LinkAnnotation) part, TextSavers.LINK_SAVER, scope);
                        break;
                    }
                    case 5: {
                        part.getClass();
                        serialized = TextSavers.save((ClickableLink) part, TextSavers.CLICKABLE_SAVER, scope);
                        break;
                    }
                    case 6: {
                        part.getClass();
                        // String annotations store their raw value with no nested saver.
                        serialized = ((StringAnnotation) part).value;
                        break;
                    }
                    default:
                        PairingTeardownKt.unreachable();
                        return null;
                }
                // Saved as [kind, saved item, start, end, tag].
                return CollectionUtils.listOf(type, serialized, token.start, token.end, token.tag);
            }

            case 21: {
                // Only the wrapper's items list is saved, each item on its own and in list order.
                List list = ((LocaleItems) value).items;
                ArrayList result = new ArrayList<>(list.size());
                for (int i = 0, size = ((Collection) list).size(); i < size; i++) {
                    result.add(TextSavers.save((LocaleItem) list.get(i), TextSavers.LOCALE_SAVER, scope));
                }
                return result;
            }

            case 22:
                // A locale is kept as its language tag string.
                return ((LocaleItem) value).locale.toLanguageTag();

            case 23: {
                LineHeightSpec spec = (LineHeightSpec) value;
                float alignment = spec.alignment;
                Object sv1 = TextSavers.save(new LineAlignment(alignment), TextSavers.LINE_ALIGNMENT_SAVER, scope);

                int trim = spec.trim;
                Object sv2 = TextSavers.save(new LineTrim(trim), TextSavers.LINE_TRIM_SAVER, scope);

                int mode = spec.mode;
                Object sv3 = TextSavers.save(new LineMode(mode), TextSavers.LINE_MODE_SAVER, scope);

                // Saved as [alignment, trim, mode], each wrapped and passed to its own saver.
                return CollectionUtils.listOf(sv1, sv2, sv3);
            }

            case 24:
                return ((LineAlignment) value).value;

            case 25:
                return ((LineTrim) value).value;

            case 26:
                return ((LineMode) value).value;

            case 27:
                return ((VerbatimMarker) value).verbatim;

            case 28: {
                ParagraphSpec nodeValue = (ParagraphSpec) value;

                // The nine saved entries follow a fixed order: align, direction, line height,
                // indent, platform style, line height style, line break, hyphens, text motion.
                int a0 = nodeValue.textAlign;
                Object sv0 = TextSavers.save(new TextAlignValue(a0), TextSavers.TEXT_ALIGN_SAVER, scope);

                int a1 = nodeValue.textDirection;
                Object sv1 = TextSavers.save(new TextDirectionValue(a1), TextSavers.TEXT_DIRECTION_SAVER, scope);

                long a2 = nodeValue.lineHeight;
                Object sv2 = TextSavers.save(new PackedTextUnit(a2), TextSavers.TEXT_UNIT_SAVER, scope);

                TextIndentSpec a3 = nodeValue.textIndent;
                TextIndentSpec defaultIndent = TextIndentSpec.NONE;
                Object sv3 = TextSavers.save(a3, TextSavers.TEXT_INDENT_SAVER, scope);

                // Platform style, line break and text motion use savers from CoroutineBuilders
                // rather than TextSavers.
                Object sv4 = TextSavers.save(nodeValue.platformStyle, CoroutineBuilders.PLATFORM_STYLE_SAVER, scope);

                LineHeightSpec a5 = nodeValue.lineHeightStyle;
                LineHeightSpec defaultLineHeight = LineHeightSpec.DEFAULT;
                Object sv5 = TextSavers.save(a5, TextSavers.LINE_HEIGHT_STYLE_SAVER, scope);

                int a6 = nodeValue.lineBreak;
                Object sv6 = TextSavers.save(new LineBreakValue(a6), CoroutineBuilders.LINE_BREAK_SAVER, scope);

                int a7 = nodeValue.hyphens;
                Object sv7 = TextSavers.save(new HyphensValue(a7), TextSavers.HYPHENS_SAVER, scope);

                Object sv8 = TextSavers.save(nodeValue.textMotion, CoroutineBuilders.TEXT_MOTION_SAVER, scope);

                return CollectionUtils.listOf(sv0, sv1, sv2, sv3, sv4, sv5, sv6, sv7, sv8);
            }

            default:
                // Any kind above 28, or any negative kind, treats the value as a UrlMarker and
                // saves its url.
                return ((UrlMarker) value).url;
        }
    }
}
