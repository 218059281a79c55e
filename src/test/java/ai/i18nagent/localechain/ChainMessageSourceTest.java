/*
 * Unit tests for ChainMessageSource over a StaticMessageSource delegate. Each test stores messages
 * under a few locales only, then asks for other locales and checks which stored locale answers.
 * The tests cover plain code lookups, resolvables with several codes or default text, and chains
 * and the default locale changed at run time and then restored by reset.
 */
package ai.i18nagent.localechain;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.context.support.StaticMessageSource;

class ChainMessageSourceTest {

    private static final Locale EN_NZ = Locale.forLanguageTag("en-NZ");
    private static final Locale EN_AU = Locale.forLanguageTag("en-AU");
    private static final Locale PT_BR = Locale.forLanguageTag("pt-BR");
    private static final Locale PT_PT = Locale.forLanguageTag("pt-PT");

    /**
     * JUnit creates a new instance for each test method, so each test gets an empty delegate and a
     * fresh chain source, and messages added in one test never reach another.
     */
    private final StaticMessageSource delegate = new StaticMessageSource();
    private final ChainMessageSource source = new ChainMessageSource(delegate);

    @Test
    void chainLookup() {
        delegate.addMessage("colour", EN_AU, "AU colour");
        delegate.addMessage("colour", Locale.UK, "GB colour");
        delegate.addMessage("hello", PT_PT, "Olá");
        delegate.addMessage("hello", Locale.ENGLISH, "Hello");

        // en-NZ has no message of its own, and both en-AU and en-GB have one. Expecting the en-AU
        // text pins en-AU ahead of en-GB in the built-in chain.
        assertThat(source.getMessage("colour", null, EN_NZ)).isEqualTo("AU colour");
        assertThat(source.getMessage("colour", null, EN_AU)).isEqualTo("AU colour");
        assertThat(source.getMessage("hello", null, PT_BR)).isEqualTo("Olá");
        // Japanese has no entry and reaches no stored locale through a chain, so it ends at
        // English, the default locale.
        assertThat(source.getMessage("hello", null, Locale.JAPANESE)).isEqualTo("Hello");

        assertThat(source.getMessage("missing", null, "fallback text", PT_BR)).isEqualTo("fallback text");
        // Without default text, a code absent from every locale on the chain must throw rather
        // than return null.
        assertThatThrownBy(() -> source.getMessage("missing", null, PT_BR))
                .isInstanceOf(NoSuchMessageException.class);
    }

    @Test
    void resolvableLookup() {
        delegate.addMessage("first", PT_PT, "first from pt-PT");
        delegate.addMessage("second", PT_BR, "second from pt-BR");

        // Codes are tried in order before locales. "first" is found for pt-BR through the chain at
        // pt-PT and wins, even though "second" exists under pt-BR itself.
        assertThat(source.getMessage(new DefaultMessageSourceResolvable(
                new String[] {"first", "second"}, null, null), PT_BR)).isEqualTo("first from pt-PT");
        assertThat(source.getMessage(new DefaultMessageSourceResolvable(
                new String[] {"none"}, null, "default text"), PT_BR)).isEqualTo("default text");
        // When no code resolves and there is no default text, the exception is expected to name
        // the last code tried.
        assertThatThrownBy(() -> source.getMessage(new DefaultMessageSourceResolvable(
                new String[] {"none", "last"}, null, null), PT_BR))
                .isInstanceOf(NoSuchMessageException.class)
                .hasMessageContaining("'last'");
    }

    @Test
    void runTimeChanges() {
        delegate.addMessage("hello", Locale.FRENCH, "Bonjour");
        delegate.addMessage("hello", Locale.GERMAN, "Hallo");
        delegate.addMessage("hello", Locale.ENGLISH, "Hello");
        delegate.addMessage("hello", PT_PT, "Olá");
        Map<Locale, List<Locale>> chains = new HashMap<>(Map.of(Locale.JAPANESE, List.of(Locale.FRENCH)));

        source.setChains(chains);
        chains.put(PT_BR, List.of(Locale.FRENCH));
        source.setDefaultLocale(Locale.GERMAN);
        // Japanese follows the chain set above to French.
        assertThat(source.getMessage("hello", null, Locale.JAPANESE)).isEqualTo("Bonjour");
        // Not pt-PT (built-in chain replaced), not fr (later edit ignored), not en (default changed).
        assertThat(source.getMessage("hello", null, PT_BR)).isEqualTo("Hallo");

        // reset brings back both the built-in chains and English as the default. pt-BR reaches
        // pt-PT again, and Japanese falls through to English.
        source.reset();
        assertThat(source.getMessage("hello", null, PT_BR)).isEqualTo("Olá");
        assertThat(source.getMessage("hello", null, Locale.JAPANESE)).isEqualTo("Hello");
    }
}
