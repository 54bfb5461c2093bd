package unnamed;

/** Device-specific set-up hook; nothing to set up on a plain MIDP device. */
public final class DeviceInit {
}
