package brasanex.shut;

/**
 * SHUT协议的常量
 */
public interface ConstShut {
}
