/*
 * Tests FallbackMap's static merge helpers. They check that user chains are merged over the
 * default map, and that mergeFromStrings reads keys and values written with either hyphens or
 * underscores.
 */
package ai.i18nagent.localechain;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FallbackMapTest {

    private static final Locale PT_BR = Locale.forLanguageTag("pt-BR");

    @Test
    void mergeReplacesWholeChainsAndKeepsTheOtherDefaults() {
        // Each given chain replaces the default chain for its key rather than extending it. Korean
        // adds one new key, so the size is expected to be the default size plus one.
        Map<Locale, List<Locale>> merged = FallbackMap.merge(Map.of(
                PT_BR, List.of(Locale.FRENCH),
                Locale.KOREAN, List.of(Locale.ENGLISH)));

        assertThat(merged.get(PT_BR)).containsExactly(Locale.FRENCH);
        assertThat(merged.get(Locale.KOREAN)).containsExactly(Locale.ENGLISH);
        assertThat(merged.get(Locale.forLanguageTag("en-NZ")))
                .isEqualTo(FallbackMap.defaults().get(Locale.forLanguageTag("en-NZ")));
        assertThat(merged).hasSize(FallbackMap.defaults().size() + 1);

        // Null and empty input both return the very same defaults map instance, not a copy.
        assertThat(FallbackMap.merge(null)).isSameAs(FallbackMap.defaults());
        assertThat(FallbackMap.merge(Map.of())).isSameAs(FallbackMap.defaults());
    }

    @Test
    void mergeFromStringsReadsBothTagForms() {
        // pt_BR and zh_Hant use underscores, yet both must parse to the same locales as their
        // hyphenated tags.
        Map<Locale, List<Locale>> merged = FallbackMap.mergeFromStrings(Map.of(
                "pt_BR", List.of("es-419"),
                "zh-Hant-HK", List.of("zh_Hant")));

        assertThat(merged.get(PT_BR)).containsExactly(Locale.forLanguageTag("es-419"));
        assertThat(merged.get(Locale.forLanguageTag("zh-Hant-HK")))
                .containsExactly(Locale.forLanguageTag("zh-Hant"));
    }
}
