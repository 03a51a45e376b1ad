// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * ID card OCR, ID photo upload and the face comparison.
 * <p>
 * The OCR and identity services behind these routes are outside services that can't be had, and
 * the stand-in cannot read text or faces from a picture. So it checks what it can: every picture
 * must be a real image that decodes (the selfie also must not be blank); what an ID card says comes
 * from a small registry of issued cards ({@link #issueIdCard}), standing in for the card that the
 * account's holder photographs. OCR answers with the card issued to the account's mobile; the
 * compare checks the name and number against the registry and that the card is the account
 * holder's own.
 */
public class VisionRoutes implements Area {

    /** A picture that is not a readable image. */
    public static final int BAD_IMAGE = 3101;
    /** No ID card could be read for the account. */
    public static final int NO_CARD = 3102;

    /** An issued ID card: its holder's mobile and what its front says. */
    private static final class IdCard {
        final String mobile;
        final String name;
        final String certid;
        final String address;

        IdCard(String mobile, String name, String certid, String address) {
            this.mobile = mobile;
            this.name = name;
            this.certid = certid;
            this.address = address;
        }
    }

    /** Issued ID cards by number: the outside world's. */
    private final Map<String, IdCard> cards = new ConcurrentHashMap<String, IdCard>();

    /** Issues an ID card to the person who holds the mobile. */
    public void issueIdCard(String mobile, String name, String certid, String address) {
        cards.put(certid.toUpperCase(), new IdCard(mobile, name, certid.toUpperCase(), address));
    }

    @Override
    public void register(Backend backend) {
        backend.route("OcrAuth", this::ocrAuth);
        backend.route("upload", this::upload);
        backend.route("IdentCompare", this::identCompare);
    }

    /** OcrAuth(token, image): IdCardAuthEntity data of the account holder's card. */
    Object ocrAuth(Request req) {
        User user = req.user();
        if (image(req.param("image")) == null) {
            throw new Refusal(BAD_IMAGE, "身份证识别失败，请重新拍摄");
        }
        for (IdCard card : cards.values()) {
            if (card.mobile.equals(user.mobile)) {
                return Json.obj("name", card.name, "certid", card.certid, "id", card.certid,
                        "address", card.address);
            }
        }
        throw new Refusal(NO_CARD, "未能识别身份证信息，请重新拍摄");
    }

    /** upload(token, image): the back of the ID card. */
    Object upload(Request req) {
        User user = req.user();
        if (image(req.param("image")) == null) {
            throw new Refusal(BAD_IMAGE, "照片无法识别，请重新拍摄");
        }
        user.idBackUploaded = true;
        return Reply.ok("上传成功", null);
    }

    /**
     * IdentCompare(token, name, idcard, id_photo, photo): three checks, each {code, info}; all
     * passing stores the name and number on the user. Answered with code 0 either way: the client
     * reads only the three results.
     */
    Object identCompare(Request req) {
        User user = req.user();
        String name = req.param("name", "").trim();
        String idcard = req.param("idcard", "").trim().toUpperCase();
        IdCard card = cards.get(idcard);
        BufferedImage selfie = image(req.param("photo"));
        boolean l1 = card != null && card.name.equals(name);
        boolean l2 = image(req.param("id_photo")) != null;
        boolean l3 = selfie != null && !blank(selfie) && card != null && card.mobile.equals(user.mobile);
        if (l1 && l2 && l3) {
            user.card_username = name;
            user.card_ID = idcard;
        }
        return Reply.ok(l1 && l2 && l3 ? "验证成功" : "验证失败", Json.obj("result", Json.obj(
                "response_l1", check(l1, "身份信息核验通过", "姓名与身份证号不一致"),
                "response_l2", check(l2, "证件照检测通过", "证件照缺失或无法识别"),
                "response_l3", check(l3, "人像比对通过", "人像与证件不是同一人或无法识别"))));
    }

    private static Map<String, Object> check(boolean ok, String pass, String fail) {
        return Json.obj("code", ok ? 0 : 1, "info", ok ? pass : fail);
    }

    /**
     * The picture in a Base64 parameter (URL-encoded once more by some callers), or null when
     * absent or not an image.
     */
    private static BufferedImage image(String param) {
        if (param == null || param.trim().isEmpty()) {
            return null;
        }
        try {
            String text = param.indexOf('%') >= 0 ? URLDecoder.decode(param, "UTF-8") : param;
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** Whether the picture is a single flat shade (grey deviation under 8). */
    private static boolean blank(BufferedImage image) {
        long sum = 0;
        long sumSq = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getRGB(x, y);
                int v = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                sum += v;
                sumSq += v * v;
            }
        }
        double mean = (double) sum / n;
        return (double) sumSq / n - mean * mean < 64;
    }
}
