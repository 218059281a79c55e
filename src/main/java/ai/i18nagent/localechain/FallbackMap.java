/*
 * Builds the built-in table mapping a regional or script-tagged locale to the ordered locales
 * ChainMessageSource tries after it, and lets callers overlay their own entries. A static
 * initializer fills an insertion-ordered map once and freezes it, and defaults returns that shared
 * instance. merge copies the defaults and replaces whole entries from an override map.
 * mergeFromStrings parses tag strings through locale before handing them to merge. The last-resort
 * default locale is applied by ChainMessageSource, not by this table.
 */
package ai.i18nagent.localechain;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 全球语言 Fallback 映射表。
 *
 * <p>定义每个语言变体的 fallback chain。遵循以下优先级：
 * <ol>
 *   <li>同语言变体（zh-Hant-HK → zh-Hant-TW → zh-Hant）</li>
 *   <li>同语系（pt-BR → pt-PT → pt）</li>
 *   <li>终极兜底由 ChainMessageSource 的默认 locale 负责</li>
 * </ol>
 *
 * <p>说明：
 * <ul>
 *   <li>zh-Hans-SG / zh-Hans-MY → zh-Hans（不经过 en）</li>
 *   <li>nb → no</li>
 *   <li>fr-CA 只 fallback 到 fr</li>
 *   <li>不把 zh-Hant-HK 放到 zh-Hans 后面——跨书写系统 fallback 要很谨慎</li>
 * </ul>
 */
public final class FallbackMap {

    /**
     * Filled once during class initialization; defaults, and merge given empty input, return this
     * same instance.
     */
    private static final Map<Locale, List<Locale>> DEFAULTS;

    static {
        // LinkedHashMap keeps entries in the order they are put below, which is the iteration
        // order of defaults and of merged results. 100 is only an initial capacity.
        Map<Locale, List<Locale>> map = new LinkedHashMap<>(100);

        // --- 繁體中文 (zh-Hant)  ---
        // HK 不經過 zh-Hans，避免跨書寫系統 fallback
        map.put(locale("zh-Hant-HK"), List.of(locale("zh-Hant-TW"), locale("zh-Hant")));
        // Chains are not followed transitively, so each list spells out the full path. zh-Hant-MO
        // repeats the HK fallbacks, TW and zh-Hant, instead of relying on the HK entry.
        map.put(locale("zh-Hant-MO"), List.of(locale("zh-Hant-HK"), locale("zh-Hant-TW"), locale("zh-Hant")));
        // Keys carry a Hant or Hans script subtag. A requested Locale without a script, such as
        // one built from zh-TW, is not equal to these keys and goes straight to the default
        // locale.
        map.put(locale("zh-Hant-TW"), List.of(locale("zh-Hant")));
        // SG/MY 用簡體，不經過 en
        map.put(locale("zh-Hans-SG"), List.of(locale("zh-Hans")));
        map.put(locale("zh-Hans-MY"), List.of(locale("zh-Hans")));

        // --- Português  ---
        map.put(locale("pt-BR"), List.of(locale("pt-PT"), locale("pt")));
        map.put(locale("pt-PT"), List.of(locale("pt")));
        map.put(locale("pt-AO"), List.of(locale("pt-PT"), locale("pt")));
        map.put(locale("pt-MZ"), List.of(locale("pt-PT"), locale("pt")));

        // --- Español (拉丁美洲)  ---
        map.put(locale("es-419"), List.of(locale("es")));
        // Each Latin American country variant tries es-419 before plain es. For example, es-MX
        // resolves via es-MX, es-419, es, then the default locale.
        map.put(locale("es-MX"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-AR"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-CO"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-CL"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-PE"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-VE"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-EC"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-GT"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-CU"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-BO"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-DO"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-HN"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-PY"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-SV"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-NI"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-CR"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-PA"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-UY"), List.of(locale("es-419"), locale("es")));
        map.put(locale("es-PR"), List.of(locale("es-419"), locale("es")));

        // --- Français  ---
        // fr-CA 只 fallback 到 fr
        map.put(locale("fr-CA"), List.of(locale("fr")));
        map.put(locale("fr-BE"), List.of(locale("fr")));
        map.put(locale("fr-CH"), List.of(locale("fr")));
        map.put(locale("fr-LU"), List.of(locale("fr")));
        map.put(locale("fr-MC"), List.of(locale("fr")));
        map.put(locale("fr-SN"), List.of(locale("fr")));
        map.put(locale("fr-CI"), List.of(locale("fr")));
        map.put(locale("fr-ML"), List.of(locale("fr")));
        map.put(locale("fr-CM"), List.of(locale("fr")));
        map.put(locale("fr-MG"), List.of(locale("fr")));
        map.put(locale("fr-CD"), List.of(locale("fr")));

        // --- Deutsch  ---
        map.put(locale("de-AT"), List.of(locale("de")));
        map.put(locale("de-CH"), List.of(locale("de")));
        map.put(locale("de-LU"), List.of(locale("de")));
        map.put(locale("de-LI"), List.of(locale("de")));

        // --- Italiano  ---
        map.put(locale("it-CH"), List.of(locale("it")));

        // --- Nederlands  ---
        map.put(locale("nl-BE"), List.of(locale("nl")));

        // --- English 变体  ---
        map.put(locale("en-GB"), List.of(locale("en")));
        map.put(locale("en-AU"), List.of(locale("en-GB"), locale("en")));
        // en-NZ is the longest English chain: en-AU, en-GB, en. Each step is listed explicitly
        // because the en-AU entry is not consulted.
        map.put(locale("en-NZ"), List.of(locale("en-AU"), locale("en-GB"), locale("en")));
        map.put(locale("en-IN"), List.of(locale("en-GB"), locale("en")));
        map.put(locale("en-CA"), List.of(locale("en")));
        map.put(locale("en-ZA"), List.of(locale("en-GB"), locale("en")));
        map.put(locale("en-IE"), List.of(locale("en-GB"), locale("en")));
        map.put(locale("en-SG"), List.of(locale("en-GB"), locale("en")));

        // --- العربية (ar)  ---
        // 各地区变体共同 fallback 到 ar
        map.put(locale("ar-SA"), List.of(locale("ar")));
        map.put(locale("ar-EG"), List.of(locale("ar")));
        map.put(locale("ar-AE"), List.of(locale("ar")));
        map.put(locale("ar-MA"), List.of(locale("ar")));
        map.put(locale("ar-DZ"), List.of(locale("ar")));
        map.put(locale("ar-IQ"), List.of(locale("ar")));
        map.put(locale("ar-KW"), List.of(locale("ar")));
        map.put(locale("ar-QA"), List.of(locale("ar")));
        map.put(locale("ar-BH"), List.of(locale("ar")));
        map.put(locale("ar-OM"), List.of(locale("ar")));
        map.put(locale("ar-JO"), List.of(locale("ar")));
        map.put(locale("ar-LB"), List.of(locale("ar")));
        map.put(locale("ar-TN"), List.of(locale("ar")));
        map.put(locale("ar-LY"), List.of(locale("ar")));
        map.put(locale("ar-SD"), List.of(locale("ar")));
        map.put(locale("ar-YE"), List.of(locale("ar")));

        // --- Norsk  ---
        // nb 回退到 no，nn 经 nb 回退到 no
        map.put(locale("nb"), List.of(locale("no")));
        // nn reaches no only through its own list [nb, no]; the nb entry above is not reused.
        map.put(locale("nn"), List.of(locale("nb"), locale("no")));

        // --- Bahasa Melayu  ---
        // 各地区变体统一回退到 ms
        map.put(locale("ms-MY"), List.of(locale("ms")));
        map.put(locale("ms-SG"), List.of(locale("ms")));
        map.put(locale("ms-BN"), List.of(locale("ms")));

        // put or remove on the wrapped map throws UnsupportedOperationException, and the List.of
        // values are already immutable.
        DEFAULTS = Collections.unmodifiableMap(map);
    }

    private FallbackMap() {}

    /**
     * 获取默认的 fallback 映射表（不可变）。
     */
    public static Map<Locale, List<Locale>> defaults() {
        // Returns the shared instance, not a copy.
        return DEFAULTS;
    }

    /**
     * 合并用户自定义链与默认链。
     * 用户的映射优先级高于默认值。
     *
     * @param overrides 用户自定义的 fallback 映射（locale → fallback locale 列表）
     * @return 合并后的不可变映射
     */
    public static Map<Locale, List<Locale>> merge(Map<Locale, List<Locale>> overrides) {
        if (overrides == null || overrides.isEmpty()) {
            // Null or empty overrides return the defaults instance itself rather than a new map.
            return DEFAULTS;
        }
        // Starts from every default entry, so locales not named in overrides keep their built-in
        // chain.
        Map<Locale, List<Locale>> merged = new LinkedHashMap<>(DEFAULTS);
        // An override replaces the whole list for its key rather than appending to it. List.copyOf
        // detaches the list from the caller and throws NullPointerException on a null list or
        // element. An existing key keeps its position, and a new key is added after the defaults.
        overrides.forEach((k, v) -> merged.put(k, List.copyOf(v)));
        return Collections.unmodifiableMap(merged);
    }

    /**
     * 从字符串列表构建 fallback 链（便于配置文件读取）。
     *
     * @param overrides locale tag → fallback tag 列表
     * @return 合并后的不可变映射
     */
    public static Map<Locale, List<Locale>> mergeFromStrings(Map<String, List<String>> overrides) {
        if (overrides == null || overrides.isEmpty()) {
            return DEFAULTS;
        }
        // Distinct strings can parse to the same Locale, such as pt_BR and pt-BR; the entry
        // iterated later overwrites the earlier one.
        Map<Locale, List<Locale>> parsed = new LinkedHashMap<>(overrides.size());
        overrides.forEach((tag, fallbackTags) -> {
            // Fallback tags are parsed the same way as the key, and a null fallback list throws
            // NullPointerException here.
            parsed.put(locale(tag), fallbackTags.stream().map(FallbackMap::locale).toList());
        });
        // merge copies each parsed list again, so the returned map shares no list with the
        // caller's input.
        return merge(parsed);
    }

    /**
     * 将 BCP 47 语言标签转换为 Locale（也接受 '_' 分隔）。
     */
    static Locale locale(String tag) {
        // Replacing underscores lets names such as zh_Hant_HK parse like zh-Hant-HK into language,
        // script and region.
        return Locale.forLanguageTag(tag.replace('_', '-'));
    }
}
