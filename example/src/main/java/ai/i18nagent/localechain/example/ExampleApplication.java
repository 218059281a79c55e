/*
 * A Spring Boot command-line app that reads a message code and then one or more locale tags from
 * the non-option arguments. For each tag it prints the tag and the message that the injected
 * MessageSource resolves for that locale.
 */
package ai.i18nagent.localechain.example;

import java.util.List;
import java.util.Locale;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.MessageSource;

/**
 * 示例：打印每个 locale 经语言链解析出的消息。
 *
 * <p>参数：消息 code，然后是一个或多个 locale tag，例如 {@code greeting pt-BR en-NZ ja}。</p>
 */
@SpringBootApplication
public class ExampleApplication implements ApplicationRunner {

    private final MessageSource messageSource;

    public ExampleApplication(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void run(ApplicationArguments args) {
        List<String> words = args.getNonOptionArgs();
        // With no arguments, get(0) throws IndexOutOfBoundsException. With only a code, subList(1,
        // 1) is empty and nothing is printed.
        String code = words.get(0);
        for (String tag : words.subList(1, words.size())) {
            // Because a default message is passed, a code that cannot be resolved prints "(no
            // message)" instead of throwing NoSuchMessageException.
            String message = messageSource.getMessage(code, null, "(no message)", Locale.forLanguageTag(tag));
            System.out.println(tag + ": " + message);
        }
    }
}
