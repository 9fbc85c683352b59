/*
 * Announces active events by voice. Each active context of event code, area id and device id sits
 * in a synchronized set. The async listener handleSoundEvent adds a context for an active state
 * and removes it on release, and device deletion and the removeBy methods also take contexts out.
 * Adding a new context submits playLoop to a single daemon scheduler thread. Round after round,
 * that loop plays an area clip, a device clip and a language-specific event clip for each context
 * still in the set. The loop clears the playing flag and ends by itself once it finds the set
 * empty, and a later add starts it again.
 */
package com.elneza.wp.strategy.impl.sound;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.event.notification.sound.EventContext;
import com.elneza.wp.bean.event.notification.sound.EventSoundEvent;
import com.elneza.wp.bean.po.sysconfig.AccountSetting;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.utils.file.FileUtils;
import com.elneza.wp.common.core.utils.file.MimeTypeUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.strategy.SoundStrategy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 语音播报
 *
 */
@Slf4j
@Service
@AllArgsConstructor
public class EventSoundStrategyImpl implements SoundStrategy {

    /**
     * Supplies the fallback language when the account setting has none.
     */
    private final ApplicationConfig applicationConfig;

    /**
     * 当前活跃的事件集合
     */
    @Getter
    private final Set<EventContext> activeEvents = Collections.synchronizedSet(new HashSet<>());

    /**
     * 播放调度器
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        // A single named daemon thread, so at most one playLoop runs at a time, later submissions
        // queue behind it, and it never keeps the JVM alive.
        Thread t = new Thread(r, "VoiceAnnouncer-Player");
        t.setDaemon(true);
        return t;
    });

    /**
     * 播放状态标志
     */
    private final AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * Only empties the set; the running loop finds the set empty at its next round and clears
     * playing itself.
     */
    @Override
    public void clearAll() {
        activeEvents.clear();
    }

    @Override
    public void removeByEventCode(String eventCode) {
        // 从集合中移除所有eventCode匹配的EventContext
        activeEvents.removeIf(ctx -> Objects.equals(ctx.getEventCode(), eventCode));
    }

    @Override
    public void removeByDeviceId(String deviceId) {
        activeEvents.removeIf(ctx -> Objects.equals(ctx.getDeviceId(), deviceId));
    }

    @Override
    public void removeByDeviceAndEvent(String deviceId, String eventCode) {
        // 从集合中移除所有deviceId和eventCode都匹配的EventContext
        activeEvents.removeIf(ctx -> Objects.equals(ctx.getDeviceId(), deviceId)
                && Objects.equals(ctx.getEventCode(), eventCode));
    }

    /**
     * All three fields must match; Objects.equals makes a null area match only null.
     */
    @Override
    public void removeByDeviceEventArea(String deviceId, String eventCode, String areaId) {
        activeEvents.removeIf(ctx -> Objects.equals(ctx.getDeviceId(), deviceId)
                && Objects.equals(ctx.getEventCode(), eventCode) && Objects.equals(ctx.getAreaId(), areaId));
    }

    /**
     * A code that Convert.toLong cannot parse counts as non-CommunicationLost and is removed too.
     * For a device with a CommunicationLost context and one other context, only the first remains.
     */
    public void removeNonCommLostByDevice(String deviceId) {
        // 从集合中移除，同时满足 deviceId 相同且 eventCode 不是 CommunicationLost
        activeEvents.removeIf(ctx ->
                Objects.equals(ctx.getDeviceId(), deviceId) &&
                        (Convert.toLong(ctx.getEventCode()) == null
                                || EventCode.CommunicationLost.getId() != Convert.toLong(ctx.getEventCode()).longValue())
        );
    }

    /**
     * Runs on notificationTaskExecutor and drops every context of each deleted device.
     */
    @Async("notificationTaskExecutor")
    @EventListener
    public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
        for (String deviceId : deviceDeletedEvent.getDeviceIds()) {
            removeByDeviceId(deviceId);
        }
    }

    /**
     * 处理声音事件
     */
    @Async("notificationTaskExecutor")
    @EventListener
    public void handleSoundEvent(EventSoundEvent ev) {
        if (Objects.isNull(ev)) {
            return;
        }
        String eventCode = ev.getEventCode();
        String areaId = ev.getAreaId();
        String deviceId = ev.getDeviceId();
        Integer eventState = ev.getEventState();

        // Skipped only when both code and device are empty; a missing area id still goes on.
        if (StringUtil.isAllEmpty(eventCode, deviceId)) {
            log.info("eventCode,deviceId is null.");
            return;
        }

        if (Objects.isNull(eventState) || EventState.inactive.matches(eventState)) {
            log.info("deviceId={},areaId={},eventId={},eventState={},give up trigger",
                    deviceId, areaId, eventCode, eventState);
            return;
        }

        // Removes only the context equal to one built from the same code, area and device, so the
        // same event in another area stays.
        if (EventState.released.matches(eventState)) {
            removeEvent(eventCode, areaId, deviceId);
        } else {
            //通信断开 需要特殊判断
            Long code = Convert.toLong(eventCode);
            // Here the code is compared as a number with the CommunicationLost id, and a
            // non-numeric code skips this branch. Dropping the device's other contexts leaves only
            // its offline event to be announced.
            if (code != null && EventCode.CommunicationLost.getId() == code.longValue()) {
                removeNonCommLostByDevice(deviceId);
            }
            addEvent(eventCode, areaId, deviceId);
        }
    }

    /**
     * 添加事件到播放列表
     */
    public void addEvent(String eventCode, String areaId, String deviceId) {
        // EventContext equality decides duplicates, so repeating an active event adds no entry and
        // restarts nothing.
        EventContext ctx = new EventContext(eventCode, areaId, deviceId);
        synchronized (activeEvents) {
            // 如果集合中已包含相同事件（equals 比较），则忽略
            if (activeEvents.add(ctx)) {
                // Runs under the set's lock, the same lock under which playLoop clears playing on
                // an empty set. A new context is therefore either seen by the running loop or
                // starts a fresh one.
                startPlayer();
            }
        }
    }

    /**
     * 移除事件
     */
    public void removeEvent(String eventCode, String areaId, String deviceId) {
        synchronized (activeEvents) {
            // The loop's contains check skips a removed context before its next announcement; a
            // clip that is already playing finishes first.
            activeEvents.remove(new EventContext(eventCode, areaId, deviceId));
        }
    }

    /**
     * 停止所有播报
     */
    public void stopAll() {
        synchronized (activeEvents) {
            activeEvents.clear();
        }
        // If a loop is still inside an entry when playing is cleared, the next add can submit
        // another loop, which the single scheduler thread runs only after the old one returns.
        playing.set(false);
    }

    private void startPlayer() {
        // A cheap early exit; the compare-and-set below lets only one caller submit a loop.
        if (playing.get() || activeEvents.isEmpty()) {
            return;
        }

        if (playing.compareAndSet(false, true)) {
            scheduler.execute(this::playLoop);
        }
    }

    private void playLoop() {

        // Catching Throwable resets playing after any failure; otherwise the flag would stay true
        // and startPlayer would never submit a loop again.
        try {
            while (true) {
                List<EventContext> snapshot;
                synchronized (activeEvents) {
                    if (activeEvents.isEmpty()) {
                        playing.set(false);
                        return;
                    }
                    // Copied under the lock so the slow playback runs without holding it and never
                    // blocks event handling.
                    snapshot = new ArrayList<>(activeEvents);
                }

                // For each context: the area clip from sound/areas named after the area id, the
                // device clip from sound/devices named after the device id, then the event clip,
                // then a 200 ms pause.
                for (EventContext ev : snapshot) {
                    synchronized (activeEvents) {
                        // Checked again under the lock so a context removed during this round is
                        // not announced.
                        if (!activeEvents.contains(ev)) {
                            continue;
                        }
                    }
                    // 1. 区域名（sound/areas）
                    playWavFile(Paths.get(FileUtils.getCurrentPath(), "/sound/areas").toString(), ev.getAreaId() + "." + MimeTypeUtils.VOICE_EXTENSION[0]);
                    // 2. 设备名（sound/devices）
                    playWavFile(Paths.get(FileUtils.getCurrentPath(), "/sound/devices").toString(), ev.getDeviceId() + "." + MimeTypeUtils.VOICE_EXTENSION[0]);
                    // 3. 事件类型（sound/events/<语言>/）
                    playEventWav(ev.getEventCode());
                    //简单延时
                    ThreadUtil.safeSleep(200);
                }
                //每轮结束后延时
                try {
                    // A 400 ms gap between rounds, on top of the pauses after each entry.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    // An interrupt, such as from shutdownNow, restores the interrupt flag and ends
                    // the loop with playing cleared.
                    Thread.currentThread().interrupt();
                    playing.set(false);
                    return;
                }
            }
        } catch (Throwable e) {
            log.error("播放循环异常: {}", e.getMessage());
            playing.set(false);
        }
    }

    /**
     * 打印音频格式
     */
    private void printAudioFormat(File wavFile) {
        try (AudioInputStream audioStream = AudioSystem.getAudioInputStream(wavFile)) {
            AudioFormat format = audioStream.getFormat();
            System.out.println("采样率: " + format.getSampleRate());
            System.out.println("位深度: " + format.getSampleSizeInBits());
            System.out.println("声道数: " + format.getChannels());
            System.out.println("编码: " + format.getEncoding());
            System.out.println("帧大小: " + format.getFrameSize());
            System.out.println("大端序?: " + format.isBigEndian());
        } catch (UnsupportedAudioFileException e) {
            log.info("print audio format error:{}", e.getMessage());
        } catch (IOException e) {
            log.info("print audio format io error:{}", e.getMessage());
        }
    }

    /**
     * 播放指定目录下的音频文件
     */
    private void playWavFile(String dir, String filename) {
        // A missing file is skipped without a log line, and play errors are only logged, so one
        // bad clip never ends the round.
        File file = new File(dir, filename);
        if (!file.exists()) {
            return;
        }
        try {
            playWav(file);
        } catch (Exception e) {
            log.error("playWav error:{}", e.getMessage());
        }
    }

    /**
     * 同步播放wav
     */
    private void playWav(File wavFile) throws Exception {
        // Opens a line in the file's own format and blocks. Chunks of 4096 bytes are written as
        // the line accepts them, and drain waits until all the audio has sounded, so an entry's
        // clips never overlap.
        try (AudioInputStream audioStream = AudioSystem.getAudioInputStream(wavFile)) {
            AudioFormat format = audioStream.getFormat();
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            try (SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info)) {
                line.open(format);
                line.start();
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = audioStream.read(buffer)) != -1) {
                    line.write(buffer, 0, bytesRead);
                }
                line.drain();
            }
        }
    }

    /**
     * 播放事件类型音频
     */
    private void playEventWav(String eventCode) {
        // Looked up from the Spring context on each call, so a changed default language takes
        // effect from the next event clip.
        SysConfigApi sysConfigApi = SpringUtil.getBean(SysConfigApi.class);
        AccountSetting as = sysConfigApi.getConfig(AccountSetting.class);
        String defaultLanguage;
        // The account setting's language wins when it is present and non-empty; otherwise the
        // application config's language is used.
        if (Objects.nonNull(as) && StringUtil.isNotEmpty(as.getDefaultLanguage())) {
            defaultLanguage = as.getDefaultLanguage();
        } else {
            defaultLanguage = applicationConfig.getDefaultLanguage();
        }
        // Event clips sit in one folder per language, e.g. sound/events/en for language "en".
        String eventPath = Paths.get(FileUtils.getCurrentPath(), "/sound/events/", defaultLanguage).toString();
        File eventDir = new File(eventPath);
        if (FileUtils.isEmpty(eventDir)) {
            log.debug("语音文件路径({})为空", eventDir);
            return;
        }

        // Names must look like "<eventCode>-<description>.wav", and the text before the first
        // hyphen is compared with the code, so "42-door open.wav" matches code "42". The first
        // match in listFiles order is played and the search stops.
        for (File f : Objects.requireNonNull(eventDir.listFiles())) {
            String name = f.getName();
            if (!name.endsWith(".wav")) {
                log.info("文件扩展名不是.wav,语音文件{}不符合命名规范,必须是eventId-事件描述.wav", name);
                continue;
            }
            int idx = name.indexOf('-');
            // A name that has no hyphen or starts with one is skipped.
            if (idx <= 0) {
                log.info("语音文件{}不符合命名规范,必须是eventId-事件描述.wav", name);
                continue;
            }
            if (Objects.equals(name.substring(0, idx), String.valueOf(eventCode))) {
                try {
                    playWav(f);
                } catch (Exception e) {
                    log.error("playEventWav error:{}", e.getMessage());
                }
                break;
            }
        }
    }

    /**
     * 关闭定时器，资源清理
     */
    public void shutdown() {
        // Clears the set first so the loop can end on its own; after one second, shutdownNow
        // interrupts it.
        stopAll();
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

}
