/*
 * Tests LocaleChainAutoConfiguration two ways: through a full @SpringBootTest context built by
 * auto-configuration, and through ApplicationContextRunner contexts that add properties or beans.
 * They check that the app's MessageSource becomes a ChainMessageSource, that properties replace a
 * chain and set the default locale, that locale-chain.enabled=false leaves the source unwrapped,
 * and that a ChainMessageSource bean supplied by the user is kept as is.
 */
package ai.i18nagent.localechain;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.StaticMessageSource;

/**
 * With fallback to the system locale off, lookups never fall back to the JVM's default locale, so
 * results do not depend on the machine running the tests.
 */
@SpringBootTest(properties = "spring.messages.fallback-to-system-locale=false")
class LocaleChainAutoConfigurationTest {

    private static final Locale PT_BR = Locale.forLanguageTag("pt-BR");

    @Configuration
    @EnableAutoConfiguration
    static class App {
    }

    @Autowired
    private MessageSource messageSource;

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(
                    MessageSourceAutoConfiguration.class, LocaleChainAutoConfiguration.class))
            .withPropertyValues("spring.messages.fallback-to-system-locale=false");

    @Test
    void registeredAutoConfigurationWrapsTheAppsMessageSource() {
        assertThat(messageSource).isInstanceOf(ChainMessageSource.class);
        // The expected pt-PT text for a pt-BR request shows the lookup went through the built-in
        // chain.
        assertThat(messageSource.getMessage("greeting", null, PT_BR)).isEqualTo("Olá de Portugal");
    }

    @Test
    void propertiesAndBeansShapeTheChain() {
        runner.withPropertyValues("locale-chain.fallbacks[pt-BR]=fr", "locale-chain.default-locale=fr")
                .run(context -> {
                    MessageSource chain = context.getBean(MessageSource.class);
                    // The override replaces pt-BR's chain, so pt-PT is no longer reached.
                    assertThat(chain.getMessage("greeting", null, "none", PT_BR)).isEqualTo("none");
                    // With default-locale=fr, a Japanese request ends at French.
                    assertThat(chain.getMessage("farewell", null, Locale.JAPANESE)).isEqualTo("Au revoir");
                });
        runner.withPropertyValues("locale-chain.enabled=false")
                .run(context -> assertThat(context.getBean(MessageSource.class))
                        .isNotInstanceOf(ChainMessageSource.class));
        ChainMessageSource own = new ChainMessageSource(new StaticMessageSource());
        // The supplied bean must be the one the context exposes, not a replacement built by the
        // auto-configuration.
        runner.withBean(ChainMessageSource.class, () -> own)
                .run(context -> assertThat(context.getBean(ChainMessageSource.class)).isSameAs(own));
    }
}
