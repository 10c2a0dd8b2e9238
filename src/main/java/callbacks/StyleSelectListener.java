package callbacks;

/**
 * Marks the receiver of style taps; StyleTransferAdapter casts it to AIStyleTransferFragment.
 */
public interface StyleSelectListener {
}
