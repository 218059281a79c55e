/*
 * Resolves messages through a wrapped MessageSource, retrying a code across a per-locale fallback
 * list and then a default locale before giving up. Each lookup goes through the four-argument
 * getMessage, which calls tryResolve once per candidate locale. The other two getMessage variants
 * turn its null result into NoSuchMessageException.
 */
package ai.i18nagent.localechain;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;

/**
 * 语言链 MessageSource。
 *
 * <p>包装一个 delegate MessageSource：先用请求的 locale 解析，找不到时按 fallback 链
 * 逐级尝试，最后尝试默认 locale。</p>
 *
 * <p>delegate 抛出 NoSuchMessageException 或返回 null 都视为"未找到"，
 * 继续尝试下一个 fallback locale。</p>
 */
public class ChainMessageSource implements MessageSource {

    private final MessageSource delegate;
    /**
     * Keys match only by Locale.equals, so a script subtag must match too. Map.copyOf makes the
     * stored map immutable and rejects null keys or lists with NullPointerException.
     */
    private Map<Locale, List<Locale>> chains;
    private Locale defaultLocale;

    public ChainMessageSource(MessageSource delegate) {
        this(delegate, FallbackMap.defaults(), Locale.ENGLISH);
    }

    public ChainMessageSource(MessageSource delegate,
                               Map<Locale, List<Locale>> chains,
                               Locale defaultLocale) {
        this.delegate = delegate;
        this.chains = Map.copyOf(chains);
        this.defaultLocale = defaultLocale;
    }

    /** 运行时注入自定义链。 */
    public void setChains(Map<Locale, List<Locale>> chains) {
        this.chains = Map.copyOf(chains);
    }

    public Map<Locale, List<Locale>> getChains() {
        return chains;
    }

    public void setDefaultLocale(Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    /** 重置为默认状态。 */
    public void reset() {
        // The shared defaults map is already unmodifiable, so it is assigned without copying.
        this.chains = FallbackMap.defaults();
        this.defaultLocale = Locale.ENGLISH;
    }

    public String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {
        // 1. 当前 locale 直接尝试
        String result = tryResolve(code, args, locale);
        if (result != null) return result;

        // 2. 按 chain 逐级 fallback
        List<Locale> fallbacks = chains.get(locale);
        if (fallbacks != null) {
            for (Locale fallback : fallbacks) {
                result = tryResolve(code, args, fallback);
                if (result != null) return result;
            }
        }

        // 3. 终极兜底：默认 locale
        if (!defaultLocale.equals(locale) && (fallbacks == null || !fallbacks.contains(defaultLocale))) {
            result = tryResolve(code, args, defaultLocale);
            if (result != null) return result;
        }

        // 4. 全部失败，返回 defaultMessage
        return defaultMessage;
    }

    @Override
    public String getMessage(String code, Object[] args, Locale locale) throws NoSuchMessageException {
        // A null defaultMessage makes a null result mean every locale failed, and the interface
        // requires an exception in that case.
        String result = getMessage(code, args, null, locale);
        if (result == null) {
            throw new NoSuchMessageException(code, locale);
        }
        return result;
    }

    public String getMessage(MessageSourceResolvable resolvable, Locale locale) throws NoSuchMessageException {
        String[] codes = resolvable.getCodes();
        if (codes != null) {
            // Each code runs through the whole locale chain before the next code is tried.
            for (String code : codes) {
                String result = getMessage(code, resolvable.getArguments(), null, locale);
                if (result != null) return result;
            }
        }

        String defaultMessage = resolvable.getDefaultMessage();
        if (defaultMessage != null) return defaultMessage;

        // The exception names the last code, if the resolvable supplied any.
        String lastCode = (codes != null && codes.length > 0) ? codes[codes.length - 1] : "";
        throw new NoSuchMessageException(lastCode, locale);
    }

    /**
     * 尝试从 delegate 解析消息。找不到时返回 null，继续 fallback。
     */
    private String tryResolve(String code, Object[] args, Locale locale) {
        try {
            // A null returned by the delegate passes through and, like the caught exception, moves
            // the caller on to the next locale.
            return delegate.getMessage(code, args, locale);
        } catch (NoSuchMessageException e) {
            return null;
        }
    }
}
