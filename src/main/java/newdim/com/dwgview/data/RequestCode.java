/*
 * Gives each kind of request a fixed integer code through a per-constant getCode override; every
 * code shown differs from the others.
 */
package newdim.com.dwgview.data;

//请求码
public enum RequestCode {
    /**
     * Codes are not contiguous and do not follow declaration order: OK is 0 and pickPhoneContacts
     * is 1, but PickPhoto is 105, so compare getCode values, never ordinal().
     */
    OK {
        @Override
        public int getCode() {
            return 0;
        }
    },
    pickPhoneContacts {//联系人选择
        @Override
        public int getCode() {
            return 1;
        }
    },
    PickPhoto {//相册选择照片
        @Override
        public int getCode() {
            return 105;
        }
    },
    TakePhoto {//拍照
        @Override
        public int getCode() {
            return 106;
        }
    },
    PickPhoto_crop {//相册选择照片，同时裁剪
        @Override
        public int getCode() {
            return 107;
        }
    },
    TakePhoto_crop {//拍照，同时裁剪
        @Override
        public int getCode() {
            return 108;
        }
    },
    clip_image {//裁剪图片
        @Override
        public int getCode() {
            return 109;
        }
    },

    PickVideo {//相册选择视频
        @Override
        public int getCode() {
            return 110;
        }
    },
    PickFile {//选择文件
        @Override
        public int getCode() {
            return 111;
        }
    },
    PickH5File {//H5选择文件
        @Override
        public int getCode() {
            return 112;
        }
    },
    baiduUplaod {//baidu云上传
        @Override
        public int getCode() {
            return 123;
        }
    },
    WXPay {//wx会话支付
        @Override
        public int getCode() {
            return 130;
        }
    },
    AliPay {//阿里会话支付
        @Override
        public int getCode() {
            return 131;
        }
    };


    /**
     * Abstract, so any constant added must supply its own code; the compiler rejects one that does
     * not.
     */
    public abstract int getCode();
}
