/*
 * Turns a stored command reason, such as a shutdown cause, into a localized message for the
 * translation framework, which picks this bean by its "cmd_reason_to_detail" type. translate hands
 * off to toDetail. toDetail splits the value on semicolons, takes the first part as the reason and
 * the optional later parts as two message arguments, then fetches the text through MessageUtils.
 */
package com.elneza.wp.service.translation;

import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.translation.annotation.TranslationType;
import com.elneza.wp.common.translation.core.Translator;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@TranslationType(type = "cmd_reason_to_detail")
@RequiredArgsConstructor
public class CmdReasonTranslationImpl implements Translator {
    @Override
    public Object translate(Object value, String arg) {
        return toDetail(value, arg);
    }
    /**
     * A null value gives an empty string, and arg is not used.
     */
    public String toDetail(Object value, String arg) {
        if (Objects.isNull(value)) {
            return "";
        } else {
            String desc = "";
            String unit = "";
            // For example, "battCapaBelowSet;15;20" gives reason "battCapaBelowSet", desc "15" (the
            // reading) and unit "20" (the set limit).
            List<String> reasonAndData = StringUtil.split(value.toString(), ";");
            if (CollectionUtils2.isEmpty(reasonAndData)) {
                return "";
            }
            String reason = reasonAndData.get(0);
            // Only a two- or three-part value fills the arguments. One part, or four and more
            // parts, leave desc and unit empty, so such a reason is formatted with blank
            // arguments.
            if (reasonAndData.size() == 2) {
                desc = reasonAndData.get(1);
            }
            if (reasonAndData.size() == 3) {
                desc = reasonAndData.get(1);
                unit = reasonAndData.get(2);
            }
            switch (reason) {
                case "shutdown":
                    return MessageUtils.getMessage("shutdown");
                case "test":
                    return MessageUtils.getMessage("test");
                case "hibernate":
                    return MessageUtils.getMessage("hibernate");
                case "upsBattLow":
                    return MessageUtils.getMessage("upsBattLow");
                case "upsShutdown":
                    return MessageUtils.getMessage("upsShutdown");
                case "outputShutdown":
                    return MessageUtils.getMessage("outputShutdown");
                // Only these three reasons pass desc and unit to the message as positional
                // arguments. The other named reasons ignore any extra parts.
                case "battCapaBelowSet":
                    return MessageUtils.getMessage("battCapaBelowSet", new Object[]{desc, unit});
                case "battTimeBelowSet":
                    return MessageUtils.getMessage("battTimeBelowSet", new Object[]{desc, unit});
                case "batteryDischargingSet":
                    return MessageUtils.getMessage("batteryDischargingSet", new Object[]{desc, unit});
                // An unknown reason looks up the whole original value, not just the reason, so
                // "foo;1" is looked up as the key "foo;1".
                case null, default:
                    return MessageUtils.getMessage(value.toString());
            }
        }
    }
}
