/*
 * Keeps one looping alarm beep going while any device and event pair is active. Active pairs live
 * in a concurrent set of "deviceId_eventCode" keys: the async listener triggerSound adds keys, and
 * device deletion and the remove methods take them out. The first key starts a daemon thread that
 * loops a WAV clip and polls isPlaying. removeKey, clearAll and the removeBy methods clear that
 * flag once the set is empty, which stops the thread. A compare-and-set on isPlaying lets only one
 * playback thread start at a time.
 */
package com.elneza.wp.strategy.impl.sound;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.event.notification.sound.BeepSoundEvent;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.utils.file.FileUtils;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 自动管理警报状态的警报管理器
 *
 */
@Slf4j
@Service
public class BeepSoundStrategyImpl extends AbstractSoundStrategyImpl {

    /**
     * Fixed once when the bean is built; if the file is missing, the playback thread logs it and
     * exits.
     */
    private final String soundFilePath = FileUtils.getCurrentPath() + "/sound/alarm-beep.wav";

    /**
     * Each entry is deviceId + "_" + eventCode. A ConcurrentHashMap key set lets the loops below
     * remove entries while iterating without a ConcurrentModificationException.
     */
    private final Set<String> keyList = ConcurrentHashMap.newKeySet();

    /**
     * Claimed by startPlayback and cleared by a removal that empties the set, by clearAll, or by
     * the current playback thread when it ends; the playback loop polls it to know when to stop.
     */
    private final AtomicBoolean isPlaying = new AtomicBoolean(false);

    private String buildKey(String deviceId, String eventCode) {
        return deviceId + "_" + eventCode;
    }

    /**
     * Rebuilds events from the keys, carrying only deviceId and eventCode, with the event state
     * left unset; an empty set gives an immutable empty list.
     */
    public List<BeepSoundEvent> getSoundActiveEventList() {
        if (CollectionUtils2.isEmpty(keyList)) {
            return List.of();
        }

        List<BeepSoundEvent> list = new ArrayList<>();
        for (String key : keyList) {
            // Splits at the first underscore, so key "7_CommunicationLost" gives device "7" and
            // code "CommunicationLost".
            int separatorIndex = key.indexOf("_");
            String deviceId = key.substring(0, separatorIndex);
            String eventCode = key.substring(separatorIndex + 1);

            BeepSoundEvent beepSoundEvent = new BeepSoundEvent();
            beepSoundEvent.setDeviceId(deviceId);
            beepSoundEvent.setEventCode(eventCode);
            list.add(beepSoundEvent);
        }

        return list;
    }

    /**
     * Names the live playback thread. A loop that finds another thread here stops, and only the
     * thread still named here clears isPlaying when it ends.
     */
    private volatile Thread soundThread = null;

    /**
     * Runs on the notificationTaskExecutor pool and drops every key of each listed device, which
     * stops the beep if none remain.
     */
    @Async("notificationTaskExecutor")
    @EventListener
    public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
        for (String deviceId : deviceDeletedEvent.getDeviceIds()) {
            removeByDeviceId(deviceId);
        }
    }

    /**
     * 触发告警
     */
    @Async("notificationTaskExecutor")
    @EventListener
    public void triggerSound(BeepSoundEvent ev) {
        if (Objects.isNull(ev)) {
            return;
        }
        String eventCode = ev.getEventCode();
        String deviceId = ev.getDeviceId();
        Integer eventState = ev.getEventState();
        // Skipped only when both are empty; with just one of them null the key still forms, e.g.
        // "null_X", because string concatenation prints null.
        if (StringUtil.isAllEmpty(eventCode, deviceId)) {
            return;
        }

        if (Objects.isNull(eventState)) {
            return;
        }

        // Inactive states are ignored, released states clear the pair, and any other state counts
        // as active and adds it.
        if (EventState.inactive.matches(eventState)) {
            return;
        }

        if (EventState.released.matches(eventState)) {
            removeByDeviceAndEvent(deviceId, eventCode);
            return;
        }

        String key = buildKey(deviceId, eventCode);
        //通信断开 需要进行特殊判断
        if (StringUtil.equals(EventCode.CommunicationLost.name(), eventCode)) {
            removeCommLostByDevice(deviceId);
        }
        // A pair that is already active adds nothing and leaves the running beep alone.
        if (keyList.contains(key)) {
            return;
        }
        keyList.add(key);
        // A new thread starts when none is alive or the current one has been told to stop; the
        // compare-and-set in startPlayback also blocks a second thread while isPlaying is still true.
        if (Objects.isNull(soundThread) || !soundThread.isAlive() || !isPlaying.get()) {
            startPlayback();
        }
    }

    /**
     * 移除通信断开事件
     * @param targetDeviceId 目标设备ID
     */
    public void removeCommLostByDevice(String targetDeviceId) {
        // Keys without an underscore are dropped as well.
        keyList.removeIf(key -> {
            int separatorIndex = key.indexOf("_");
            if (separatorIndex == -1) {
                return true;
            }
            String deviceId = key.substring(0, separatorIndex);
            String eventCode = key.substring(separatorIndex + 1);
            // 同时满足：deviceId 相同 且 eventCode 等于 "CommunicationLost"
            return targetDeviceId.equals(deviceId) &&
                    StringUtil.equals(EventCode.CommunicationLost.name(), eventCode);
        });
    }

    /**
     * 停止警报
     */
    public void removeKey(String key) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        keyList.remove(key);
        // When the last key goes, the flag is cleared; the playback thread notices within one 100
        // ms poll and closes the clip.
        if (CollectionUtil.isEmpty(keyList)) {
            stopPlayback();
        }
    }

    /**
     * 开始播放声音
     */
    private void startPlayback() {
        //已在播放时不重复启动播放线程
        if (!isPlaying.compareAndSet(false, true)) {
            return;
        }
        // The reference is written before start, so the new thread's check soundThread ==
        // currentThread holds from its first pass.
        soundThread = new Thread(this::playSoundLoop);
        // A daemon thread, so a playing beep never keeps the JVM from exiting.
        soundThread.setDaemon(true);
        soundThread.start();
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        // Only signals the thread; the thread stops the clip and releases it itself.
        isPlaying.set(false);
    }

    /**
     * 清空所有警报
     */
    @Override
    public void clearAll() {
        keyList.clear();
        stopPlayback();
    }

    @Override
    public void removeByEventCode(String eventCode) {
        if (keyList.isEmpty()) {
            return;
        }
        // 遍历集合并校验键
        for (String key : keyList) {
            // The code is everything after the first underscore, so key "7_A_B" matches eventCode
            // "A_B".
            String keyEventCode = key.substring(key.indexOf("_") + 1);
            if (Objects.equals(keyEventCode, eventCode)) {
                keyList.remove(key);
            }
        }

        if (CollectionUtils2.isEmpty(keyList)) {
            stopPlayback();
        }
    }

    @Override
    public void removeByDeviceId(String deviceId) {
        if (keyList.isEmpty()) {
            return;
        }
        // 遍历集合并校验键
        for (String key : keyList) {
            // Element 0 is the text before the first underscore, matching the device part that
            // buildKey writes.
            String[] split = key.split("_");
            String keyDeviceId = split[0];
            if (Objects.equals(keyDeviceId, deviceId)) {
                keyList.remove(key);
            }
        }

        if (CollectionUtils2.isEmpty(keyList)) {
            stopPlayback();
        }
    }

    @Override
    public void removeByDeviceAndEvent(String deviceId, String eventCode) {
        if (keyList.isEmpty()) {
            return;
        }
        // Only this exact key goes; other events of the same device stay active.
        String key = buildKey(deviceId, eventCode);
        removeKey(key);
        if (CollectionUtils2.isEmpty(keyList)) {
            stopPlayback();
        }
    }


    /**
     * 声音循环
     */
    private void playSoundLoop() {
        if (StringUtil.isEmpty(soundFilePath)) {
            log.info("Sound file path cannot be null or empty");
            return;
        }
        // Declared outside the try so that finally can stop and close it on every exit path.
        Clip clip = null;
        try {
            File soundFile = new File(soundFilePath);
            if (!soundFile.exists()) {
                log.info("Sound file not exist:{}", soundFilePath);
                isPlaying.set(false);
                return;
            }
            // 获取音频流
            try (AudioInputStream audioStream = AudioSystem.getAudioInputStream(soundFile)) {
                // 获取Clip实例
                clip = AudioSystem.getClip();
                // 加载音频数据
                clip.open(audioStream);
            }
            // 设置循环播放（无限循环）
            clip.loop(Clip.LOOP_CONTINUOUSLY);

            // 保持线程运行，直到停止标志被设置
            while (isPlaying.get() && soundThread == Thread.currentThread()) {
                // The clip plays on its own line while this thread only waits, so a stop is
                // noticed up to 100 ms late. The loop also ends once a newer thread has replaced
                // soundThread.
                Thread.sleep(100); // 每100ms检查一次状态
            }
        } catch (UnsupportedAudioFileException e) {
            // Any of these failures ends this beep while its keys stay in the set; only a new key
            // will start another attempt.
            log.error("Unsupported audio file format: {},{}", soundFilePath, e.getMessage());
        } catch (LineUnavailableException e) {
            log.error("Audio line unavailable (e.g., no sound device). {}", e.getMessage());
        } catch (IOException e) {
            log.error("Error reading audio file: {},{}", soundFilePath, e.getMessage());
        } catch (InterruptedException e) {
            log.error("sound play failed : {}", e.getMessage());
        } finally {
            // 清理资源
            if (clip != null && clip.isRunning()) {
                clip.stop();
            }
            // 关闭Clip
            if (clip != null) {
                clip.close();
            }
            // A thread that a newer one has replaced leaves isPlaying alone, so it cannot switch
            // off the newer beep; the current thread resets the flag so a later trigger can start
            // playback again.
            if (soundThread == Thread.currentThread()) {
                isPlaying.set(false);
            }
            log.debug("sound stopped");
        }
    }

    /**
     * 使用示例
     */
    public static void runDemo(String[] args) throws InterruptedException {
        // Built with new rather than taken from Spring, so @Async has no effect and triggerSound
        // runs on the calling thread. The waits give the daemon beep time to sound and then to
        // stop.
        BeepSoundStrategyImpl alarmManager = new BeepSoundStrategyImpl();

        //触发警报
        BeepSoundEvent beepSoundEvent = new BeepSoundEvent();
        beepSoundEvent.setEventCode("ALERT_1");
        beepSoundEvent.setDeviceId("1");
        beepSoundEvent.setEventState(EventState.active.getValue());
        alarmManager.triggerSound(beepSoundEvent);
        System.out.println("告警 1 触发");

        //等待5秒
        ThreadUtil.sleep(5000);

        alarmManager.removeByDeviceAndEvent("1", "ALERT_1");
        System.out.println("告警 1 恢复");

        //等待2秒
        ThreadUtil.sleep(2000);
    }

}
