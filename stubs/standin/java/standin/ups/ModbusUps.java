/*
 * Stand-in for a UPS with a Modbus interface: one register map served over Modbus TCP
 * (digitalpetri modbus-slave-tcp, unit id any) and over Modbus RTU on one end of a pty pair (slave
 * id 1), plus the UDP discovery answer ("get_all" on port 9090) that the TCP search sends first.
 * The map holds both layouts of the profiles in protocol/modbus/: protocol 256 (identifiers 0,
 * measurements 100, warnings 150, status 200, configuration 230, settings 240-259) and protocol
 * 257 (identifiers 500, configuration 560, measurements 600, warnings 650, settings 700-731).
 * Measured values come from the fields (setters); settings are plain registers the master writes.
 * Run by hand: java standin.ups.ModbusUps [tcpPort] [ptyPath], then "name=value" lines on stdin.
 */
package standin.ups;

import cn.hutool.core.io.checksum.crc16.CRC16Modbus;

import com.digitalpetri.modbus.ExceptionCode;
import com.digitalpetri.modbus.requests.ReadHoldingRegistersRequest;
import com.digitalpetri.modbus.requests.ReadInputRegistersRequest;
import com.digitalpetri.modbus.requests.WriteMultipleRegistersRequest;
import com.digitalpetri.modbus.requests.WriteSingleRegisterRequest;
import com.digitalpetri.modbus.responses.ReadHoldingRegistersResponse;
import com.digitalpetri.modbus.responses.ReadInputRegistersResponse;
import com.digitalpetri.modbus.responses.WriteMultipleRegistersResponse;
import com.digitalpetri.modbus.responses.WriteSingleRegisterResponse;
import com.digitalpetri.modbus.slave.ModbusTcpSlave;
import com.digitalpetri.modbus.slave.ModbusTcpSlaveConfig;
import com.digitalpetri.modbus.slave.ServiceRequestHandler;
import com.fazecast.jSerialComm.SerialPort;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;

/**
 * Keeps one register map, answering reads from the setter-held fields and a writable holding
 * array, and serves it over Modbus TCP through TcpHandler and over Modbus RTU through serveRtu and
 * answerRtu, which reach the map only through the synchronized read and write. A UDP thread
 * answers the discovery probe with the model and serial number, and stop clears the running flag
 * and closes whichever of the TCP, UDP and RTU endpoints were started.
 */
@Getter
@Setter
public class ModbusUps {

    /**
     * Only RTU frames are checked against this id; the TCP handler never looks at the unit id, so
     * it answers every unit.
     */
    public static final int SLAVE_ID = 1;

    private volatile String model = "MBUPS1000";
    private volatile String serialNumber = "SN0001";
    private volatile String firmware = "01.02";
    private volatile float inputVolt = 230.0f;
    private volatile float outputVolt = 230.0f;
    private volatile float frequency = 50.0f;
    private volatile int loadPercent = 25;
    private volatile float batteryVolt = 27.2f;
    private volatile int batteryLevel = 100;
    private volatile int batteryTime = 1800;
    private volatile float temperature = 25.0f;
    private volatile boolean utilityFail;
    private volatile boolean batteryLow;
    private volatile boolean fault;
    private volatile boolean testInProgress;

    /** Registers the master writes (and reads back): settings, delays and the test register. */
    private final int[] holding = new int[1000];

    private ModbusTcpSlave tcpSlave;
    private SerialPort rtuPort;
    private DatagramSocket udpSocket;
    private volatile boolean running;

    public ModbusUps() {
        // ratings in tenths, audible alarm 2 = on (the master writes its 0/1 plus one)
        holding[249] = 500;
        holding[250] = 2300;
        holding[251] = 1;
        holding[252] = 2;
        holding[703] = 500;
        holding[704] = 2300;
        holding[714] = 1;
        holding[727] = 2;
    }

    /** Serves Modbus TCP on 127.0.0.1:port. */
    public void startTcp(int port) throws Exception {
        tcpSlave = new ModbusTcpSlave(new ModbusTcpSlaveConfig.Builder().build());
        tcpSlave.setRequestHandler(new TcpHandler());
        tcpSlave.bind("127.0.0.1", port).get();
    }

    /** Answers the discovery request of the TCP search on 127.0.0.1:udpPort. */
    public void startUdp(int udpPort) throws Exception {
        udpSocket = new DatagramSocket(udpPort, InetAddress.getLoopbackAddress());
        running = true;
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[256];
            while (running) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    udpSocket.receive(packet);
                    if ("get_all".equals(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8))) {
                        byte[] reply = ("get_model_name:" + model + ";get_sn:" + serialNumber + ";").getBytes(StandardCharsets.UTF_8);
                        udpSocket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // socket closed by stop()
                }
            }
        }, "ModbusUps-udp");
        thread.setDaemon(true);
        thread.start();
    }

    /** Serves Modbus RTU on the pty path (the program opens the other end). */
    public void startRtu(String ptyPath) {
        rtuPort = SerialPort.getCommPort(ptyPath);
        rtuPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
        if (!rtuPort.openPort()) {
            throw new IllegalStateException("Cannot open " + ptyPath);
        }
        running = true;
        Thread thread = new Thread(this::serveRtu, "ModbusUps-rtu");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (tcpSlave != null) {
            tcpSlave.shutdown();
        }
        if (udpSocket != null) {
            udpSocket.close();
        }
        if (rtuPort != null) {
            rtuPort.closePort();
        }
    }

    private void serveRtu() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        while (running) {
            int n = rtuPort.readBytes(buf, buf.length);
            if (n <= 0) {
                // Modbus RTU normally ends a frame after a silence of 3.5 character times; here a
                // read that times out after 100 ms with no bytes drops any partial frame instead.
                frame.reset(); // a silent gap ends a frame
                continue;
            }
            frame.write(buf, 0, n);
            byte[] request = frame.toByteArray();
            // The frame length comes from the function code, not from timing: function 16 writing
            // two registers has byte count 4 at index 6, so 9 + 4 = 13 bytes, while every other
            // function, unknown ones included, is taken as 8 bytes.
            int length = request.length < 7 ? 8 : request[1] == 16 ? 9 + (request[6] & 0xFF) : 8;
            if (request.length >= length) {
                frame.reset();
                byte[] reply = answerRtu(Arrays.copyOf(request, length));
                if (reply != null) {
                    rtuPort.writeBytes(reply, reply.length);
                }
            }
        }
    }

    /** The RTU reply to one request frame, or null when the frame is not for this slave or its CRC is wrong. */
    public byte[] answerRtu(byte[] request) {
        if ((request[0] & 0xFF) != SLAVE_ID || !crcOk(request)) {
            return null;
        }
        int function = request[1] & 0xFF;
        int address = word(request, 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SLAVE_ID);
        if (function == 3 || function == 4) {
            // Functions 3 and 4 read the same map, so input and holding registers are not separate
            // tables here.
            int count = word(request, 4);
            out.write(function);
            out.write(count * 2);
            for (int i = 0; i < count; i++) {
                int value = read(address + i);
                out.write(value >> 8);
                out.write(value);
            }
        } else if (function == 6) {
            write(address, word(request, 4));
            out.write(request, 1, 5);
        } else if (function == 16) {
            int count = word(request, 4);
            for (int i = 0; i < count; i++) {
                write(address + i, word(request, 7 + 2 * i));
            }
            out.write(request, 1, 5);
        } else {
            out.write(function | 0x80);
            out.write(ExceptionCode.IllegalFunction.getCode());
        }
        return withCrc(out.toByteArray());
    }

    public static byte[] withCrc(byte[] data) {
        CRC16Modbus crc = new CRC16Modbus();
        crc.update(data, 0, data.length);
        int value = (int) crc.getValue();
        byte[] frame = Arrays.copyOf(data, data.length + 2);
        frame[data.length] = (byte) value;
        frame[data.length + 1] = (byte) (value >> 8);
        return frame;
    }

    private static boolean crcOk(byte[] frame) {
        return Arrays.equals(withCrc(Arrays.copyOf(frame, frame.length - 2)), frame);
    }

    private static int word(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    private synchronized void write(int address, int value) {
        holding[address] = value & 0xFFFF;
        if (address == 240 || address == 700) {
            // test register: 1 quick test, 2 test until low, 3 cancel
            testInProgress = value == 1 || value == 2;
        }
    }

    /** The value of one register, 16 bits. */
    public synchronized int read(int address) {
        int base = address >= 500 ? 500 : 0;
        int offset = address - base;
        if (offset < 24) {
            String text = offset < 8 ? model : offset < 16 ? serialNumber : firmware;
            int index = (offset % 8) * 2;
            return (charAt(text, index) << 8) | charAt(text, index + 1);
        }
        if (offset >= 60 && offset < 64) {
            return new int[] {1000, 800, 24, 0}[offset - 60];
        }
        int measurement = base == 0 ? 100 : 600;
        if (address >= measurement && address < measurement + 12) {
            int mode = fault ? 6 : testInProgress ? 5 : utilityFail ? 4 : 3;
            return new int[] {tenths(inputVolt), tenths(frequency), tenths(outputVolt), tenths(frequency), loadPercent,
                    tenths(batteryVolt), batteryLevel, batteryTime / 60, batteryTime % 60, tenths(temperature), 0, mode}
                    [address - measurement];
        }
        if (address >= 150 && address < 154) {
            return address == 150 ? (utilityFail ? 0x8000 : 0) | (batteryLow ? 0x4000 : 0) | (fault ? 0x2000 : 0) : 0;
        }
        if (address >= 650 && address < 657) {
            return switch (address - 650) {
                case 0 -> 0x0001;
                case 1 -> utilityFail ? 0 : 0x0010;
                case 4 -> (batteryLow ? 0x0001 : 0) | (fault ? 0x0010 : 0);
                default -> 0;
            };
        }
        if (address >= 200 && address < 205) {
            int mode = fault ? 6 : testInProgress ? 5 : utilityFail ? 4 : 3;
            return new int[] {0x0100 | (mode + 1), 0x0101, 0, 0x0100, 0}[address - 200];
        }
        // An address in no mapped block reads as its holding entry, zero unless written, and one
        // at 1000 or above reads 0, where a Modbus slave may instead reply with exception 02.
        return address < holding.length ? holding[address] : 0;
    }

    private static int charAt(String text, int index) {
        return index < text.length() ? text.charAt(index) : ' ';
    }

    private static int tenths(float value) {
        return Math.round(value * 10) & 0xFFFF;
    }

    private ByteBuf registers(int address, int count) {
        ByteBuf buf = Unpooled.buffer(count * 2);
        for (int i = 0; i < count; i++) {
            buf.writeShort(read(address + i));
        }
        return buf;
    }

    private class TcpHandler implements ServiceRequestHandler {
        @Override
        public void onReadHoldingRegisters(ServiceRequest<ReadHoldingRegistersRequest, ReadHoldingRegistersResponse> service) {
            ReadHoldingRegistersRequest request = service.getRequest();
            service.sendResponse(new ReadHoldingRegistersResponse(registers(request.getAddress(), request.getQuantity())));
            ReferenceCountUtil.release(request);
        }

        @Override
        public void onReadInputRegisters(ServiceRequest<ReadInputRegistersRequest, ReadInputRegistersResponse> service) {
            ReadInputRegistersRequest request = service.getRequest();
            service.sendResponse(new ReadInputRegistersResponse(registers(request.getAddress(), request.getQuantity())));
            ReferenceCountUtil.release(request);
        }

        @Override
        public void onWriteSingleRegister(ServiceRequest<WriteSingleRegisterRequest, WriteSingleRegisterResponse> service) {
            WriteSingleRegisterRequest request = service.getRequest();
            write(request.getAddress(), request.getValue());
            service.sendResponse(new WriteSingleRegisterResponse(request.getAddress(), request.getValue()));
            ReferenceCountUtil.release(request);
        }

        @Override
        public void onWriteMultipleRegisters(ServiceRequest<WriteMultipleRegistersRequest, WriteMultipleRegistersResponse> service) {
            WriteMultipleRegistersRequest request = service.getRequest();
            ByteBuf values = request.getValues();
            for (int i = 0; i < request.getQuantity(); i++) {
                write(request.getAddress() + i, values.getUnsignedShort(values.readerIndex() + 2 * i));
            }
            service.sendResponse(new WriteMultipleRegistersResponse(request.getAddress(), request.getQuantity()));
            ReferenceCountUtil.release(request);
        }
    }

    /** Sets one value by name from a "name=value" line; returns false for an unknown name. */
    public boolean set(String name, String value) {
        switch (name) {
            case "inputVolt" -> inputVolt = Float.parseFloat(value);
            case "outputVolt" -> outputVolt = Float.parseFloat(value);
            case "frequency" -> frequency = Float.parseFloat(value);
            case "loadPercent" -> loadPercent = Integer.parseInt(value);
            case "batteryVolt" -> batteryVolt = Float.parseFloat(value);
            case "batteryLevel" -> batteryLevel = Integer.parseInt(value);
            case "batteryTime" -> batteryTime = Integer.parseInt(value);
            case "temperature" -> temperature = Float.parseFloat(value);
            case "utilityFail" -> utilityFail = Boolean.parseBoolean(value);
            case "batteryLow" -> batteryLow = Boolean.parseBoolean(value);
            case "fault" -> fault = Boolean.parseBoolean(value);
            case "testInProgress" -> testInProgress = Boolean.parseBoolean(value);
            default -> {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        ModbusUps ups = new ModbusUps();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1502;
        ups.startTcp(port);
        ups.startUdp(9090);
        if (args.length > 1) {
            ups.startRtu(args[1]);
        }
        System.out.println("Modbus UPS on 127.0.0.1:" + port + (args.length > 1 ? " and " + args[1] : "") + "; name=value sets a value");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length != 2 || !ups.set(kv[0].trim(), kv[1].trim())) {
                System.out.println("unknown: " + line);
            }
        }
        ups.stop();
    }
}
