/*
 * Turns button presses on remote pages into NEC infrared frames. Each page is an IrRemoteFragment
 * subclass that passes a single device address up to the base class. Its buttons map through the
 * shared COMMANDS table to a command number, frame() builds the timing array from the address and
 * the command, and send() hands that array with the 38 kHz carrier to IrTransmitter. Pages differ
 * only in their address, so a given button sends the same command number on every page.
 * popularBrandRemote picks a page from a brand name.
 */
package remotes

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.remote.AppPrefs
import app.remote.IntArrays
import app.remote.IrTransmitter
import caltavo.universal.smart.tv.remote.control.R

/**
 * NEC infrared frames on a 38 kHz carrier, in microseconds as ConsumerIrManager.transmit takes them:
 * a 9000 mark and 4500 space leader; 32 bits sent least significant bit first (address, inverted
 * address, command, inverted command), each a 562 mark then a 562 space for 0 or 1687 for 1; and a
 * closing 562 mark.
 */
object NecEncoder {
    /**
     * The carrier frequency in hertz, passed with every frame to transmit(); the timings below are
     * in microseconds.
     */
    const val CARRIER_HZ = 38000
    private const val LEADER_MARK = 9000
    private const val LEADER_SPACE = 4500
    private const val BIT_MARK = 562
    private const val ZERO_SPACE = 562
    /**
     * A one's space is about three times a zero's, and that length alone tells the bits apart,
     * since every mark is the same.
     */
    private const val ONE_SPACE = 1687

    @JvmStatic
    fun frame(address: Int, command: Int): IntArray {
        // Only the low eight bits count, so an address of 0x1FF frames the same as 0xFF.
        val a = address and 0xFF
        val c = command and 0xFF
        // Address 0x01 and command 0x12 give bits 0xED12FE01: 01, then its inverse FE, then 12,
        // then its inverse ED. The Int goes negative here, which ushr handles.
        val bits = a or ((a xor 0xFF) shl 8) or (c shl 16) or ((c xor 0xFF) shl 24)
        // Entries alternate between mark and space. Each even index is a bit mark, and odd index
        // 2k+1 is the space for bit k, so bit 0 goes out first.
        val body = IntArray(64) { i ->
            if (i % 2 == 0) BIT_MARK else if ((bits ushr (i / 2)) and 1 == 1) ONE_SPACE else ZERO_SPACE
        }
        // The call gets 67 values, starting and ending with a mark. Each byte is sent with its
        // inverse, so there are always 16 ones and 16 zeros, and every frame lasts 13500 + 32·562
        // + 16·1687 + 16·562 + 562 = 68030 µs, whatever the address and command.
        return IntArrays.of(LEADER_MARK, LEADER_SPACE, *body, BIT_MARK)
    }
}

/** The command numbers of the remote page's buttons, shared by every model: digit n is command n. */
private val COMMANDS = listOf(
    R.id.ir_0 to 0, R.id.ir_1 to 1, R.id.ir_2 to 2, R.id.ir_3 to 3, R.id.ir_4 to 4,
    R.id.ir_5 to 5, R.id.ir_6 to 6, R.id.ir_7 to 7, R.id.ir_8 to 8, R.id.ir_9 to 9,
    R.id.ir_power to 0x10, R.id.ir_mute to 0x11, R.id.ir_vol_up to 0x12, R.id.ir_vol_down to 0x13,
    R.id.ir_ch_up to 0x14, R.id.ir_ch_down to 0x15, R.id.ir_up to 0x16, R.id.ir_down to 0x17,
    R.id.ir_left to 0x18, R.id.ir_right to 0x19, R.id.ir_ok to 0x1A, R.id.ir_menu to 0x1B,
    R.id.ir_back to 0x1C, R.id.ir_input to 0x1D,
)

/**
 * One IR remote page: each button sends its command, framed with this model's device [address], through
 * the phone's IR emitter. A phone without an emitter gets a message and sends nothing.
 */
abstract class IrRemoteFragment(private val address: Int) : Fragment() {
    // Every model page uses the same layout, and all 24 buttons from COMMANDS are wired to this
    // page's address.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_ir_remote, container, false)
        // it is the clicked view, which receives the haptic feedback.
        for ((id, command) in COMMANDS) root.findViewById<View>(id).setOnClickListener { send(it, command) }
        return root
    }

    private fun send(button: View, command: Int) {
        // The vibration preference is read on every press, so a change takes effect at once.
        if (AppPrefs.getInstance(requireContext()).isVibration()) {
            button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        // A transmitter is created on every press, and the emitter check runs each time before
        // anything is sent.
        val ir = IrTransmitter.create(requireContext())
        if (!ir.hasIrEmitter()) {
            Toast.makeText(requireContext(), R.string.ir_no_emitter, Toast.LENGTH_SHORT).show()
            return
        }
        // With address 0x01, for example, the mute button (0x11) sends frame(0x01, 0x11).
        ir.transmit(NecEncoder.CARRIER_HZ, NecEncoder.frame(address, command))
    }
}

// The models: each states its device address (the code table's per-model part). These are not
// measured codes of the named models (README).
class Akai1Fragment : IrRemoteFragment(0x01)
/**
 * The subclasses take no constructor arguments, so each page keeps the no-argument constructor the
 * platform uses to recreate fragments, while its address is fixed in the superclass call.
 */
class Akai2Fragment : IrRemoteFragment(0x02)
class Akai3Fragment : IrRemoteFragment(0x03)
class Akai4Fragment : IrRemoteFragment(0x04)
class AkaiGenericFragment : IrRemoteFragment(0x05)
class Aoc1Fragment : IrRemoteFragment(0x06)
class Aoc2Fragment : IrRemoteFragment(0x07)
class AocGenericFragment : IrRemoteFragment(0x08)
class Apex1Fragment : IrRemoteFragment(0x09)
class Apex2Fragment : IrRemoteFragment(0x0A)
class ApexGenericFragment : IrRemoteFragment(0x0B)
class Atlanta1Fragment : IrRemoteFragment(0x0C)
class Atlanta2Fragment : IrRemoteFragment(0x0D)
class Atlanta3Fragment : IrRemoteFragment(0x0E)
class Atlanta4Fragment : IrRemoteFragment(0x0F)
class Atlanta5Fragment : IrRemoteFragment(0x10)
class Bauhn1Fragment : IrRemoteFragment(0x11)
class BauhnGenericFragment : IrRemoteFragment(0x12)
class Changhong1Fragment : IrRemoteFragment(0x13)
class ChanghongGenericFragment : IrRemoteFragment(0x14)
class Daewoo1Fragment : IrRemoteFragment(0x15)
class DaewooGenericFragment : IrRemoteFragment(0x16)
/**
 * Class order does not matter; only the address passed up is sent. The addresses run from 0x01 to
 * 0x83 with no repeats.
 */
class AlbaGenericFragment : IrRemoteFragment(0x17)
class DickSmith1Fragment : IrRemoteFragment(0x18)
class DickSmithGenericFragment : IrRemoteFragment(0x19)
class Durabrand1Fragment : IrRemoteFragment(0x1A)
class DurabrandGenericFragment : IrRemoteFragment(0x1B)
class Dynex1Fragment : IrRemoteFragment(0x1C)
class DynexGenericFragment : IrRemoteFragment(0x1D)
class Elements1Fragment : IrRemoteFragment(0x1E)
class Elements2Fragment : IrRemoteFragment(0x1F)
class ElementsGenericFragment : IrRemoteFragment(0x20)
class Emerson1Fragment : IrRemoteFragment(0x21)
class EmersonGenericFragment : IrRemoteFragment(0x22)
class Funai1Fragment : IrRemoteFragment(0x23)
class FunaiGenericFragment : IrRemoteFragment(0x24)
class GoldMasterStb2000Fragment : IrRemoteFragment(0x25)
class GoldMasterStb35000Fragment : IrRemoteFragment(0x26)
class GoldStar1Fragment : IrRemoteFragment(0x27)
class GoldStarGenericFragment : IrRemoteFragment(0x28)
class Grundig1Fragment : IrRemoteFragment(0x29)
class Grundig2Fragment : IrRemoteFragment(0x2A)
class Grundig3Fragment : IrRemoteFragment(0x2B)
class Grundig4Fragment : IrRemoteFragment(0x2C)
class Haier1Fragment : IrRemoteFragment(0x2D)
class Haier2Fragment : IrRemoteFragment(0x2E)
class Haier3Fragment : IrRemoteFragment(0x2F)
class Haier4Fragment : IrRemoteFragment(0x30)
class Haier5Fragment : IrRemoteFragment(0x31)
class Haier6Fragment : IrRemoteFragment(0x32)
class Haier7Fragment : IrRemoteFragment(0x33)
class Hyundai1Fragment : IrRemoteFragment(0x34)
class Hyundai2Fragment : IrRemoteFragment(0x35)
class HyundaiGenericFragment : IrRemoteFragment(0x36)
class Jensen1Fragment : IrRemoteFragment(0x37)
class JensenGenericFragment : IrRemoteFragment(0x38)
class Logik1Fragment : IrRemoteFragment(0x39)
class Logik2Fragment : IrRemoteFragment(0x3A)
class Logik3Fragment : IrRemoteFragment(0x3B)
class LogikGenericFragment : IrRemoteFragment(0x3C)
class MascomMc200Fragment : IrRemoteFragment(0x3D)
class MascomMc2600HdFragment : IrRemoteFragment(0x3E)
class MascomMc500TFragment : IrRemoteFragment(0x3F)
class MascomMcSeriesSatellite1Fragment : IrRemoteFragment(0x40)
class MascomMcSeriesSatellite2Fragment : IrRemoteFragment(0x41)
class Medion1Fragment : IrRemoteFragment(0x42)
class Medion2Fragment : IrRemoteFragment(0x43)
class Medion3Fragment : IrRemoteFragment(0x44)
class MedionGenericFragment : IrRemoteFragment(0x45)
class Mitsubishi1Fragment : IrRemoteFragment(0x46)
class Mitsubishi2Fragment : IrRemoteFragment(0x47)
class Mitsubishi3Fragment : IrRemoteFragment(0x48)
class Nec1Fragment : IrRemoteFragment(0x49)
class Nec2Fragment : IrRemoteFragment(0x4A)
class Nec3Fragment : IrRemoteFragment(0x4B)
class Nec4Fragment : IrRemoteFragment(0x4C)
class Nec5Fragment : IrRemoteFragment(0x4D)
class Nec6Fragment : IrRemoteFragment(0x4E)
class Next2000SeriesFragment : IrRemoteFragment(0x4F)
class NextMinixHdFragment : IrRemoteFragment(0x50)
class NextYe15000HdFragment : IrRemoteFragment(0x51)
class Nexus1Fragment : IrRemoteFragment(0x52)
class NexusGenericFragment : IrRemoteFragment(0x53)
class Niko1Fragment : IrRemoteFragment(0x54)
class NikoGenericFragment : IrRemoteFragment(0x55)
class Olevia1Fragment : IrRemoteFragment(0x56)
class OleviaGenericFragment : IrRemoteFragment(0x57)
class Orion1Fragment : IrRemoteFragment(0x58)
class Orion2Fragment : IrRemoteFragment(0x59)
class Orion3Fragment : IrRemoteFragment(0x5A)
class Orion4Fragment : IrRemoteFragment(0x5B)
class Orion5Fragment : IrRemoteFragment(0x5C)
class Orion6Fragment : IrRemoteFragment(0x5D)
class Palsonic1Fragment : IrRemoteFragment(0x5E)
class PalsonicGenericFragment : IrRemoteFragment(0x5F)
class Philco1Fragment : IrRemoteFragment(0x60)
class PhilcoGenericFragment : IrRemoteFragment(0x61)
class Pioneer1Fragment : IrRemoteFragment(0x62)
class PioneerGenericFragment : IrRemoteFragment(0x63)
class Polaroid1Fragment : IrRemoteFragment(0x64)
class Polaroid2Fragment : IrRemoteFragment(0x65)
class Polaroid3Fragment : IrRemoteFragment(0x66)
class Polaroid4Fragment : IrRemoteFragment(0x67)
class Polaroid5Fragment : IrRemoteFragment(0x68)
class Polaroid6Fragment : IrRemoteFragment(0x69)
class PolaroidGenericFragment : IrRemoteFragment(0x6A)
class Prima1Fragment : IrRemoteFragment(0x6B)
class PrimaGenericFragment : IrRemoteFragment(0x6C)
class RcaGenericFragment : IrRemoteFragment(0x6D)
class RcaTv1Fragment : IrRemoteFragment(0x6E)
class RcaTv4Fragment : IrRemoteFragment(0x6F)
class RcaTv5Fragment : IrRemoteFragment(0x70)
class RcaTvFragment : IrRemoteFragment(0x71)
class Alba1Fragment : IrRemoteFragment(0x72)
class Seg1Fragment : IrRemoteFragment(0x73)
class SegGenericFragment : IrRemoteFragment(0x74)
class Sinotec1Fragment : IrRemoteFragment(0x75)
class SinotecGenericFragment : IrRemoteFragment(0x76)
class Soniq1Fragment : IrRemoteFragment(0x77)
class SoniqGenericFragment : IrRemoteFragment(0x78)
class Supra1Fragment : IrRemoteFragment(0x79)
class Supra2Fragment : IrRemoteFragment(0x7A)
class SupraGenericFragment : IrRemoteFragment(0x7B)
class Sylvania1Fragment : IrRemoteFragment(0x7C)
class Sylvania2Fragment : IrRemoteFragment(0x7D)
class SylvaniaGenericFragment : IrRemoteFragment(0x7E)
class Technika1Fragment : IrRemoteFragment(0x7F)
class Technika2Fragment : IrRemoteFragment(0x80)
class TechnikaGenericFragment : IrRemoteFragment(0x81)
class VideoconStb1Fragment : IrRemoteFragment(0x82)
class VideoconStb2Fragment : IrRemoteFragment(0x83)

// The popular brands' buttons open Berry_IR_Main_Activity, one page for the brand: their addresses are
// invented like the models' above.
class SamsungFragment : IrRemoteFragment(0x84)
/**
 * The addresses continue the same run from 0x84 to 0x8A, so no popular-brand page shares an
 * address with a model page.
 */
class LgFragment : IrRemoteFragment(0x85)
class RokuFragment : IrRemoteFragment(0x86)
class ToshibaFragment : IrRemoteFragment(0x87)
class TclFragment : IrRemoteFragment(0x88)
class PanasonicFragment : IrRemoteFragment(0x89)
class HisenseFragment : IrRemoteFragment(0x8A)

/** A popular brand's page, the brand named in any letter case (the IR brand list says "SAMSUNG"), else null. */
fun popularBrandRemote(brand: String): IrRemoteFragment? = when (brand.lowercase()) {
    "samsung" -> SamsungFragment()
    "lg" -> LgFragment()
    "roku" -> RokuFragment()
    "toshiba" -> ToshibaFragment()
    "tcl" -> TclFragment()
    "panasonic" -> PanasonicFragment()
    "hisense" -> HisenseFragment()
    else -> null
}
