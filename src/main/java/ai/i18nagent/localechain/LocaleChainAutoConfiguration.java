/*
 * Registers a ChainMessageSource that wraps the application's existing MessageSource and is
 * configured from locale-chain.* properties. Spring binds those properties into
 * LocaleChainProperties. The bean method then turns the string fallbacks and the default locale
 * tag into Locale values through FallbackMap before building the wrapper.
 */
package ai.i18nagent.localechain;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * 语言链自动配置。
 *
 * <p>开发者只需添加配置项，语言链就自动生效。</p>
 *
 * <p>注册逻辑：
 * <ol>
 *   <li>默认从 {@link FallbackMap#defaults()} 获取内置链（70+ locale 覆盖）</li>
 *   <li>如果配置中有 {@code locale-chain.fallbacks}，合并用户自定义（格式：locale → 逗号分隔的fallback tags）</li>
 *   <li>配置 {@code locale-chain.default-locale}，设置最终兜底 locale（默认 en）</li>
 * </ol>
 *
 * <p>配置示例（application.properties）：</p>
 * <pre>
 * locale-chain.enabled=true
 * locale-chain.default-locale=en
 * # 覆盖/新增某些 locale 的 fallback 链
 * locale-chain.fallbacks[ja]=ja,en
 * locale-chain.fallbacks[ko]=ko,en
 * </pre>
 */
@AutoConfiguration(after = MessageSourceAutoConfiguration.class)
@ConditionalOnProperty(prefix = "locale-chain", name = "enabled", havingValue = "true", matchIfMissing = true)
@EnableConfigurationProperties(LocaleChainAutoConfiguration.LocaleChainProperties.class)
public class LocaleChainAutoConfiguration {

    /**
     * Ordering after MessageSourceAutoConfiguration lets ConditionalOnBean see the standard
     * message source. Primary makes this wrapper the MessageSource injected wherever a single one
     * is requested. ConditionalOnMissingBean steps aside when the application defines its own
     * ChainMessageSource.
     */
    @Bean
    @Primary
    @ConditionalOnBean(MessageSource.class)
    @ConditionalOnMissingBean(ChainMessageSource.class)
    public ChainMessageSource chainMessageSource(
            MessageSource delegate,
            LocaleChainProperties properties) {

        Map<Locale, List<Locale>> chains;
        // Configured entries overlay the built-in table rather than replacing it, so unconfigured
        // locales keep their defaults. With nothing configured, both branches yield the same
        // shared map.
        if (properties.hasFallbacks()) {
            chains = FallbackMap.mergeFromStrings(properties.getFallbacks());
        } else {
            chains = FallbackMap.defaults();
        }

        // The property goes through the same tag parsing as the chains, so en_US and en-US give
        // the same Locale. An unset value means English.
        Locale defaultLocale = properties.getDefaultLocale() != null
                ? FallbackMap.locale(properties.getDefaultLocale())
                : Locale.ENGLISH;

        return new ChainMessageSource(delegate, chains, defaultLocale);
    }

    /** {@code locale-chain.*} 配置项。 */
    @ConfigurationProperties(prefix = "locale-chain")
    public static class LocaleChainProperties {

        /**
         * The class-level condition reads locale-chain.enabled directly, and the configuration
         * stays active when the property is absent.
         */
        private boolean enabled = true;
        private String defaultLocale;
        /**
         * Keys are locale tags and values are ordered fallback tags. A comma-separated property
         * value binds to the list, as in the class example.
         */
        private Map<String, List<String>> fallbacks;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getDefaultLocale() {
            return defaultLocale;
        }

        public void setDefaultLocale(String defaultLocale) {
            this.defaultLocale = defaultLocale;
        }

        public Map<String, List<String>> getFallbacks() {
            return fallbacks;
        }

        public void setFallbacks(Map<String, List<String>> fallbacks) {
            this.fallbacks = fallbacks;
        }

        /**
         * An empty map counts as absent, which matches what mergeFromStrings would return anyway.
         */
        boolean hasFallbacks() {
            return fallbacks != null && !fallbacks.isEmpty();
        }
    }
}
