/*
 * Plays one alarm WAV on a loop for as long as at least one alarm is active, and tracks those
 * alarms as "deviceId_eventCode" keys in a concurrent set. Alarm events arrive asynchronously
 * through triggerSound: an active state adds a key and a released state removes one. The first key
 * added raises the isPlaying flag, which starts a daemon thread running playSoundLoop. The clear
 * methods drop keys, and once the set is empty they lower the flag. The playback thread polls that
 * flag and then stops and closes the clip.
 */
package com.elneza.wp.service.sound;

import cn.hutool.core.collection.CollectionUtil;

import com.elneza.wp.bean.event.notification.sound.SoundActiveEvent;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.file.FileUtils;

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
import org.tio.utils.hutool.StrUtil;

@Slf4j
@Service
public class SoundService {
    /**
     * The path is built once, when the bean is constructed, under the directory that
     * FileUtils.getCurrentPath() returns.
     */
    private final String soundFilePath = FileUtils.getCurrentPath()+"/config/sound/alarm-beep.wav";
    private final Set<String> keyList = ConcurrentHashMap.newKeySet();
    private final AtomicBoolean isPlaying = new AtomicBoolean(false);
    /**
     * This is volatile because the playback thread reads it on every poll to see whether a newer
     * thread has replaced it.
     */
    private volatile Thread soundThread = null;


    /**
     * Only device ID and event code are set on each returned event; eventState stays unset. An
     * empty set yields an immutable empty list.
     */
    public List<SoundActiveEvent> getSoundActiveEventList() {
        if (CollectionUtils.isEmpty(keyList)) return List.of();
        List<SoundActiveEvent> list = new ArrayList<>();
        for (String key : keyList) {
            // 事件编码本身可能包含下划线，只按第一个下划线拆分
            String[] keyArray = key.split("_", 2);
            String deviceId = keyArray[0];
            String eventCode = keyArray[1];
            SoundActiveEvent soundActiveEvent = new SoundActiveEvent();
            soundActiveEvent.setDeviceId(deviceId);
            soundActiveEvent.setEventCode(eventCode);
            list.add(soundActiveEvent);
        }
        return list;
    }

    // 事件监听器，处理告警事件
    @Async
    @EventListener
    public void triggerSound(SoundActiveEvent event) {
        if(Objects.isNull(event)) return;
        String eventCode = event.getEventCode();
        String deviceId = event.getDeviceId();
        Integer eventState = event.getEventState();
        // This returns only when both values are empty, so an event with just one of them still
        // gets a key.
        if(StrUtils.isAllEmpty(eventCode, deviceId)) return;

        // 检查事件是否有效
        if (Objects.isNull(eventState) || EventState.inactive.equalsValue(eventState)) {
            return;
        }
        if (EventState.released.equalsValue(eventState)) {
            clearByKey(deviceId,eventCode);
            return;
        }

        // 添加到告警集合并启动声音（如果尚未播放）
        String key = deviceId+"_"+eventCode;
        if (keyList.contains(key)) {
            return;
        }
        keyList.add(key);
        // A new loop starts only if the playing flag is down. The flag check in startSoundThread
        // blocks a second concurrent start.
        if (!isPlaying.get()) {
            startSoundThread();
        }
    }


    public void clearSound(String key) {
        if (StrUtil.isEmpty(key)) return;
        keyList.remove(key);
        if (CollectionUtil.isEmpty(keyList)) stopSound();
    }

    // 启动声音播放线程
    private void startSoundThread() {
        // The compare-and-set lets only one caller win when two events race here; the loser
        // returns without creating a thread.
        if (!isPlaying.compareAndSet(false, true)) {
            return;
        }
        soundThread = new Thread(this::playSoundLoop);
        // As a daemon thread, it does not keep the JVM alive if an alarm is still sounding at
        // shutdown.
        soundThread.setDaemon(true); // 设置为守护线程
        soundThread.start();
    }

    // 停止声音
    private void stopSound() {
        // This only lowers the flag. The playback thread notices within about 100 ms and releases
        // the clip itself.
        isPlaying.set(false);
    }

    public void clearAll() {
        keyList.clear();
        stopSound();
    }

    public void clearByEvent(String eventCode) {
        if (keyList.isEmpty()) return;
        // The concurrent key set tolerates removal while it is being iterated.
        for (String key : keyList) {
            // For example, "1_ALERT_1" splits into "1" and "ALERT_1", which keeps an event code's
            // own underscores.
            String[] keyArray = key.split("_", 2);
            String code = keyArray[1];
            if (Objects.equals(code,eventCode)) {
                keyList.remove(key);
            }
        }
        if (CollectionUtils.isEmpty(keyList)) stopSound();
    }

    public void clearByDevice(String deviceId) {
        if (keyList.isEmpty()) return;
        for (String key : keyList) {
            // With no limit, "1_ALERT_1" becomes "1", "ALERT" and "1", but only the first part is
            // used, so the device match is unaffected.
            String[] keyArray = key.split("_");
            String device = keyArray[0];
            if (Objects.equals(device,deviceId)) {
                keyList.remove(key);
            }
        }
        if (CollectionUtils.isEmpty(keyList)) stopSound();
    }

    public void clearByKey(String deviceId,String eventCode) {
        if (keyList.isEmpty()) return;

        String key = deviceId+"_"+eventCode;
        // clearSound already stops playback when the set empties, so this check repeats that
        // result.
        clearSound(key);
        if (CollectionUtils.isEmpty(keyList)) stopSound();
    }

    // 声音播放循环
    private void playSoundLoop() {
        if (StrUtils.isEmpty(soundFilePath)) {
            log.info("Sound file path cannot be null or empty");
            return;
        }
        Clip clip = null;
        AudioInputStream audioStream = null;
        boolean loopEnded = false;
        try {
            File soundFile = new File(soundFilePath);
            if (!soundFile.exists()) {
                log.info("Sound file not exist:{}",soundFilePath);
                isPlaying.set(false);
                return;
            }
            audioStream = AudioSystem.getAudioInputStream(soundFile);
            clip = AudioSystem.getClip();
            clip.open(audioStream);
            clip.loop(Clip.LOOP_CONTINUOUSLY); // 持续播放
            // A stop followed by a restart within one 100 ms sleep leaves the flag true. The
            // thread comparison still makes this older loop exit, so two clips never play at once.
            while (isPlaying.get() && soundThread == Thread.currentThread()) {
                Thread.sleep(100); // 检查播放状态
            }
            // After a normal exit the flag is left as it is, because a newer thread may have
            // already set it true, and resetting it would silence that thread.
            loopEnded = true;
        } catch (UnsupportedAudioFileException e) {
            log.error("Unsupported audio file format: {},{}", soundFilePath,e.getMessage());
        } catch (LineUnavailableException e) {
            log.error("Audio line unavailable (e.g., no sound device). {}",e.getMessage());
        } catch (IOException e) {
            log.error("Error reading audio file: {},{}", soundFilePath,e.getMessage());
        } catch (InterruptedException e) {
            log.error("sound play failed : {}",e.getMessage());
        } finally {
            if (clip != null && clip.isRunning()) {
                clip.stop();
            }
            if (clip != null) {
                clip.close();
            }
            if (audioStream != null) {
                try {
                    audioStream.close();
                } catch (IOException e) {
                    log.error("Error closing audio stream: {}", e.getMessage());
                }
            }
            // On any exception or missing file, the flag is lowered so that the next alarm event
            // can start a fresh attempt.
            if (!loopEnded) {
                isPlaying.set(false);
            }
            log.info("sound stopped");
        }
    }

    // 示例：主程序模拟告警事件
    public static void mainqqq(String[] args) throws InterruptedException {
        // Created without Spring, so @Async has no effect here and triggerSound runs on this
        // thread.
        SoundService player = new SoundService();

        // 模拟告警事件
        SoundActiveEvent event = new SoundActiveEvent();
        // This code contains an underscore, which exercises the limited split in the key parsing.
        event.setEventCode("ALERT_1");
        event.setDeviceId("1");
        event.setEventState(EventState.active.getValue());
        player.triggerSound(event);
        System.out.println("告警 1 触发");
        // 模拟声音播放一段时间
        Thread.sleep(5000);

        // 手动清除告警
        player.clearByKey("1", "ALERT_1");
        System.out.println("告警 1 恢复");

        // 模拟程序结束
        Thread.sleep(2000);
    }

}
