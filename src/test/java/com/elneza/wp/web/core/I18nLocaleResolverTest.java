package com.elneza.wp.web.core;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class I18nLocaleResolverTest {

    /** A language header that is no well-formed tag gives the default language instead of failing the request. */
    @Test
    void malformedLanguageHeaderFallsBackToTheDefault() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("content-language", "zh_CN");
        assertThat(new I18nLocaleResolver("en").resolveLocale(request)).isEqualTo(Locale.ENGLISH);
    }
}
