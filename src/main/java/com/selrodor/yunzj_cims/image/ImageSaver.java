/*
 * Resizes an Android bitmap, re-encodes it as JPEG until it fits under a byte limit, and writes
 * the bytes to a new file in a savedImages folder under the app-private "flutter" directory. Each
 * method returns the absolute path, or null on an I/O error. The three scale methods work the same
 * way: they compute a width factor and a height factor from maxSide and ratio, resample once, then
 * lower the JPEG quality in steps. compressAndSaveBitmap instead shrinks the dimensions and the
 * quality together on each pass. The input bitmap is recycled on every path except
 * compressAndSaveBitmap's early save, so callers should not reuse it; every file name comes from
 * generateFileName.
 */
package com.selrodor.yunzj_cims.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ImageSaver{
    /**
     * The 26 uppercase letters and 10 digits used by randomString, so each position has 36
     * possible characters.
     */
    private static final char[] ALPHABET = new char[]{'A','B','C','D','E','F','G','H',
            'I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
            '0','1','2','3','4','5','6','7','8','9'};
    /**
     * Makes the long side exactly maxSide. With ratio 0 the scale is uniform: a 3000x4000 bitmap
     * with maxSide 1280 becomes about 960x1280, and a 4000x3000 one about 1280x960. A non-zero
     * ratio caps short side / long side at ratio by setting the short side to maxSide*ratio.
     * Quality steps 95, 90, ..., 5, then 4, 3, 2, 1; if the JPEG is still over maxBytes after
     * quality 1, it is saved anyway.
     */
    public static String scaleAndSaveBitmap(Bitmap destinationBitmap,float maxSide,int maxBytes,double ratio, Context context) {
        // 计算宽高缩放率
        Matrix matrix = new Matrix();
        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;
        // A square bitmap takes the else branch and ends with both sides at maxSide when ratio is
        // 0 or at least 1.
        if(destinationBitmap.getHeight()>destinationBitmap.getWidth()){
            // 竖向图片
            float w = maxSide;
                if(ratio==0||(float)destinationBitmap.getWidth()/destinationBitmap.getHeight()<ratio){
                // 当前比例小于制定的比例，需按照maxSide需要放大
                w = ((float) destinationBitmap.getWidth()/destinationBitmap.getHeight())*maxSide;
            }else {
                // This is reached only when ratio is non-zero and width/height >= ratio. For
                // example, ratio 0.5 on 3000x4000 gives a width of 1280*0.5 = 640.
                w = maxSide*(float) ratio;
            }
            float h = maxSide;
            // Width and height get separate factors, so a w taken from ratio changes the aspect.
            // With the proportional w, both factors equal maxSide / height.
            scaleWidth = w / destinationBitmap.getWidth();
            scaleHeight = h / destinationBitmap.getHeight();
        }else {
            // 横向图片
            float h = maxSide;
            if(ratio==0||(float)destinationBitmap.getHeight()/destinationBitmap.getWidth()<ratio){
                // 当前比例小于制定的比例，需按照maxSide需要放大
                h = ((float) destinationBitmap.getHeight()/destinationBitmap.getWidth())*maxSide;
            }else {
                h = maxSide*(float) ratio;
            }
            // Here the width is the long side, so its factor is maxSide / width, and the height
            // follows the h chosen above.
            scaleWidth = maxSide / destinationBitmap.getWidth();
            scaleHeight = h / destinationBitmap.getHeight();
        }
        // This matrix drives the single resample below. createBitmap can hand back the source
        // object itself when nothing changes, which is why the recycle checks identity first.
        matrix.postScale(scaleWidth,scaleHeight);
        // 产生缩放后的Bitmap对象
        Bitmap resizeBitmap = Bitmap.createBitmap(destinationBitmap, 0, 0, destinationBitmap.getWidth(), destinationBitmap.getHeight(), matrix, true);

        System.out.println("缩放前尺寸 ----" + destinationBitmap.getWidth() + "   " + destinationBitmap.getHeight());
        System.out.println("缩放后尺寸 ----" + resizeBitmap.getWidth() + "   " + resizeBitmap.getHeight());

        //释放原始图片占用的内存，防止out of memory异常发生
        if (resizeBitmap != destinationBitmap) destinationBitmap.recycle();

        // The first encode at 100 only measures the starting size; 95 is the quality of the first
        // pass inside the loop.
        int quality = 95;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)

        System.out.println("原始图片大小" + (bos.toByteArray().length / 1024) + "KB");

        // Each pass encodes at the current quality and then lowers it, so a 400 KB start with
        // maxBytes 200*1024 tries 95, then 90, and so on until the output is at or under the
        // limit. The reset is needed because compress appends to the stream.
        while (bos.toByteArray().length > maxBytes) {
            // 循环判断如果压缩后图片是否大于maxBytes,大于继续压缩
            bos.reset();// 重置baos即清空baos
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);// 这里压缩quality%，把压缩后的数据存放到baos中
            if (quality > 5) {
                quality -= 5;// 每次都减少5
            } else {
                if (quality > 1) {
                    quality -= 1;// 每次都减少1
                } else {
                    break;
                }
            }
        }

        // Once bos holds the encoded bytes, the resized bitmap is no longer needed.
        resizeBitmap.recycle();

        System.out.println("最终图片大小" + (bos.toByteArray().length / 1024) + "KB");
        File directory = context.getDir("flutter", Context.MODE_PRIVATE);
        // The name has no extension, even though the bytes are JPEG.
        File imagePath = new File(directory.getAbsolutePath() + "/savedImages/"+generateFileName());
        System.out.println(imagePath.getAbsolutePath());
        // savedImages is created when missing. Exceptions are only printed and the path is
        // then null, so the caller can tell that the file was not written.
        try {
            imagePath.getParentFile().mkdirs();
            // The result of createNewFile is ignored; if a file with that name already exists, the
            // stream below overwrites it.
            imagePath.createNewFile();
            FileOutputStream fos = new FileOutputStream(imagePath.getAbsolutePath());
            fos.write(bos.toByteArray());
            fos.close();
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return imagePath.getAbsolutePath();
    }

    /**
     * Makes the short side exactly maxSide. With ratio 0 the scale is uniform, so 4000x3000 with
     * maxSide 720 becomes about 960x720, and 3000x4000 about 720x960. When long side / short side
     * reaches a non-zero ratio, the long side becomes maxSide / ratio instead. Unlike
     * scaleAndSaveBitmap, quality bottoms out at 5.
     */
    public static String scaleLandscapeAndSaveBitmap(Bitmap destinationBitmap,float maxSide,int maxBytes,double ratio, Context context) {
        // 计算宽高缩放率
        Matrix matrix = new Matrix();
        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;
        // Square bitmaps take the else branch, where the width is the side fixed to maxSide.
        if(destinationBitmap.getHeight()<destinationBitmap.getWidth()){
            // 横向图片
            float w = maxSide;
            if(ratio==0||(float)destinationBitmap.getWidth()/destinationBitmap.getHeight()<ratio){
                // 当前比例小于制定的比例，需按照maxSide需要放大
                w = ((float) destinationBitmap.getWidth()/destinationBitmap.getHeight())*maxSide;
            }else {
                w = maxSide/(float) ratio;
            }
            float h = maxSide;
            scaleWidth = w / destinationBitmap.getWidth();
            scaleHeight = h / destinationBitmap.getHeight();
        }else {
            // 竖向图片
            float h = maxSide;
            if(ratio==0||(float)destinationBitmap.getHeight()/destinationBitmap.getWidth()<ratio){
                // 当前比例小于制定的比例，需按照maxSide需要放大
                h = ((float) destinationBitmap.getHeight()/destinationBitmap.getWidth())*maxSide;
            }else {
                h = maxSide/(float) ratio;
            }
            scaleWidth = maxSide / destinationBitmap.getWidth();
            scaleHeight = h / destinationBitmap.getHeight();
        }
        matrix.postScale(scaleWidth,scaleHeight);
        // 产生缩放后的Bitmap对象
        Bitmap resizeBitmap = Bitmap.createBitmap(destinationBitmap, 0, 0, destinationBitmap.getWidth(), destinationBitmap.getHeight(), matrix, true);

        System.out.println("缩放前尺寸 ----" + destinationBitmap.getWidth() + "   " + destinationBitmap.getHeight());
        System.out.println("缩放后尺寸 ----" + resizeBitmap.getWidth() + "   " + resizeBitmap.getHeight());

        //释放原始图片占用的内存，防止out of memory异常发生
        if (resizeBitmap != destinationBitmap) destinationBitmap.recycle();

        int quality = 95;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)

        System.out.println("原始图片大小" + (bos.toByteArray().length / 1024) + "KB");

        while (bos.toByteArray().length > maxBytes) {
            // 循环判断如果压缩后图片是否大于maxBytes,大于继续压缩
            bos.reset();// 重置baos即清空baos
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);// 这里压缩quality%，把压缩后的数据存放到baos中
            // Trace: the encode at 10 leaves quality at 5; the next pass encodes at 5 and breaks,
            // and the bytes are saved even if they are still above maxBytes.
            if (quality > 5) {
                quality -= 5;// 每次都减少5
            } else {
                break;
            }
        }

        resizeBitmap.recycle();

        System.out.println("最终图片大小" + (bos.toByteArray().length / 1024) + "KB");
        File directory = context.getDir("flutter", Context.MODE_PRIVATE);
        File imagePath = new File(directory.getAbsolutePath() + "/savedImages/"+generateFileName());
        System.out.println(imagePath.getAbsolutePath());
        try {
            imagePath.getParentFile().mkdirs();
            imagePath.createNewFile();
            FileOutputStream fos = new FileOutputStream(imagePath.getAbsolutePath());
            fos.write(bos.toByteArray());
            fos.close();
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return imagePath.getAbsolutePath();
    }

    /**
     * Uses the same scaling and quality steps as scaleAndSaveBitmap, with quality stopping at 5,
     * applied to the image decoded from path.
     */
    public static String scaleAndSaveFile(String path,float maxSide,int maxBytes,double ratio, Context context) {
        // decodeFile returns null when the file is missing or is not a decodable image, and the
        // first getHeight call then throws NullPointerException.
        Bitmap destinationBitmap = BitmapFactory.decodeFile(path);
        // 计算宽高缩放率
        Matrix matrix = new Matrix();
        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;
        if(destinationBitmap.getHeight()>destinationBitmap.getWidth()){
            // 竖向图片
            float w = maxSide;
            if(ratio==0||(float)destinationBitmap.getWidth()/destinationBitmap.getHeight()<ratio){
                // 当前比例小于制定的比例，需按照maxSide需要放大
                w = ((float) destinationBitmap.getWidth()/destinationBitmap.getHeight())*maxSide;
            }else {
                w = maxSide*(float) ratio;
            }
            float h = maxSide;
            scaleWidth = w / destinationBitmap.getWidth();
            scaleHeight = h / destinationBitmap.getHeight();
        }else {
            // 横向图片
            float h = maxSide;
            if(ratio==0||(float)destinationBitmap.getHeight()/destinationBitmap.getWidth()<ratio){
                // 当前比例小于制定的比例，需按照maxSide需要放大
                h = ((float) destinationBitmap.getHeight()/destinationBitmap.getWidth())*maxSide;
            }else {
                h = maxSide*(float) ratio;
            }
            scaleWidth = maxSide / destinationBitmap.getWidth();
            scaleHeight = h / destinationBitmap.getHeight();
        }
        matrix.postScale(scaleWidth,scaleHeight);
        // 产生缩放后的Bitmap对象
        Bitmap resizeBitmap = Bitmap.createBitmap(destinationBitmap, 0, 0, destinationBitmap.getWidth(), destinationBitmap.getHeight(), matrix, true);

        System.out.println("缩放前尺寸 ----" + destinationBitmap.getWidth() + "   " + destinationBitmap.getHeight());
        System.out.println("缩放后尺寸 ----" + resizeBitmap.getWidth() + "   " + resizeBitmap.getHeight());

        //释放原始图片占用的内存，防止out of memory异常发生
        if (resizeBitmap != destinationBitmap) destinationBitmap.recycle();

        int quality = 95;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)

        System.out.println("原始图片大小" + (bos.toByteArray().length / 1024) + "KB");

        while (bos.toByteArray().length > maxBytes) {
            // 循环判断如果压缩后图片是否大于maxBytes,大于继续压缩
            bos.reset();// 重置baos即清空baos
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);// 这里压缩quality%，把压缩后的数据存放到baos中
            if (quality > 5) {
                quality -= 5;// 每次都减少5
            } else {
                break;
            }
        }

        resizeBitmap.recycle();

        System.out.println("最终图片大小" + (bos.toByteArray().length / 1024) + "KB");
        File directory = context.getDir("flutter", Context.MODE_PRIVATE);
        File imagePath = new File(directory.getAbsolutePath() + "/savedImages/"+generateFileName());
        System.out.println(imagePath.getAbsolutePath());
        try {
            imagePath.getParentFile().mkdirs();
            imagePath.createNewFile();
            FileOutputStream fos = new FileOutputStream(imagePath.getAbsolutePath());
            fos.write(bos.toByteArray());
            fos.close();
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return imagePath.getAbsolutePath();
    }

    /**
     * Keeps the aspect ratio and shrinks the dimensions and the quality together until the JPEG
     * fits in maxBytes. A bitmap whose quality-100 JPEG is already under the limit is saved as is,
     * and on that path the input is not recycled.
     */
    public static String compressAndSaveBitmap(Bitmap destinationBitmap,int maxBytes, Context context) {
        // 计算宽高缩放率

        int quality = 95;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        destinationBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        System.out.println("原始图片尺寸 ----" + destinationBitmap.getWidth() + "   " + destinationBitmap.getHeight());
        System.out.println("原始图片大小" + (bos.toByteArray().length / 1024) + "KB");
        // The test is strict. A size exactly equal to maxBytes skips this block, and the loop
        // below does not run either, so the same bytes are saved after the input is recycled.
        if((bos.toByteArray().length ) < maxBytes){
            // 小于指定大小不缩放直接保存
            File directory = context.getDir("flutter", Context.MODE_PRIVATE);
            File imagePath = new File(directory.getAbsolutePath() + "/savedImages/"+generateFileName());
            System.out.println(imagePath.getAbsolutePath());
            try {
                imagePath.getParentFile().mkdirs();
                imagePath.createNewFile();
                FileOutputStream fos = new FileOutputStream(imagePath.getAbsolutePath());
                fos.write(bos.toByteArray());
                fos.close();
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return imagePath.getAbsolutePath();
        }



        // Every pass rescales from the original bitmap, not from the previous result, so a
        // 2000x1500 bitmap is tried at about 1900x1425 with quality 95, then 1800x1350 with 90,
        // then 1700x1275 with 85.
        float scale = 0.95f;
        Bitmap resizeBitmap;
        while((bos.toByteArray().length ) > maxBytes){
            // 循环判断如果压缩后图片是否大于maxBytes,大于继续缩放并压缩
            if(scale<0.05){
                scale =0.05f;
            }
            float w = destinationBitmap.getWidth()*scale;
            float h = destinationBitmap.getHeight()*scale;
            Matrix matrixR = new Matrix();
            // Both factors work out to scale, so the aspect ratio is kept.
            matrixR.postScale(w/destinationBitmap.getWidth(),h/destinationBitmap.getHeight());
            resizeBitmap = Bitmap.createBitmap(destinationBitmap, 0, 0, destinationBitmap.getWidth(), destinationBitmap.getHeight(), matrixR, true);
            bos.reset();// 重置baos即清空baos
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);// 这里压缩quality%，把压缩后的数据存放到baos中
            scale -= 0.05;
            if (quality > 5) {
                quality -= 5;// 每次都减少5
            } else {
                if (quality > 1) {
                    quality -= 1;// 每次都减少1
                } else {
                    break;
                }
            }
            resizeBitmap.recycle();
            System.out.println("缩放图片尺寸 ----" + resizeBitmap.getWidth() + "   " + resizeBitmap.getHeight());
            System.out.println("压缩图片大小" + (bos.toByteArray().length / 1024) + "KB");
        }


        //释放原始图片占用的内存，防止out of memory异常发生
        destinationBitmap.recycle();

        System.out.println("最终图片大小" + (bos.toByteArray().length / 1024) + "KB");
        File directory = context.getDir("flutter", Context.MODE_PRIVATE);
        File imagePath = new File(directory.getAbsolutePath() + "/savedImages/"+generateFileName());
        System.out.println(imagePath.getAbsolutePath());
        try {
            imagePath.getParentFile().mkdirs();
            imagePath.createNewFile();
            FileOutputStream fos = new FileOutputStream(imagePath.getAbsolutePath());
            fos.write(bos.toByteArray());
            fos.close();
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return imagePath.getAbsolutePath();
    }

    /**
     * 获取指定长度的随机字符串
     */
    public static String randomString(int length){
        // A negative length throws NegativeArraySizeException here, and a length of 0 gives an
        // empty string.
        char[] chars = new char[length];
        Random random = new Random();
        for(int i=0;i<length;i++){
            chars[i] = (char)(random.nextInt(9)+65);
            // Each character is one of A–Z or 0–9.
            chars[i] = ALPHABET[random.nextInt(ALPHABET.length)];
        }
        return new String(chars);
    }


    /**
     * A name is a millisecond timestamp followed by 15 random characters. Two names from the same
     * millisecond clash only if all 15 characters match, and nothing checks for an existing file.
     */
    public static String generateFileName(){
        return System.currentTimeMillis()+randomString(15);
    }
}
