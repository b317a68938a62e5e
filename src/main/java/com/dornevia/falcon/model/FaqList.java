package com.dornevia.falcon.model;

import android.content.Context;

import kotlin.Metadata;

import com.dornevia.dua.R;
import com.dornevia.falcon.features.faq.faqlist.model.FaqItem;

import java.util.ArrayList;
import java.util.List;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0016\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u00042\u0006\u0010\u0006\u001a\u00020\u0007H\u0007\u00a8\u0006\b", d2 = {"Lcom/dornevia/falcon/models/FaqList;",
        "", "()V", "faqDataList", "", "Lcom/dornevia/falcon/features/faq/faqlist/models/FaqData;", "context",
        "Landroid/content/Context;", "app_dorneviaRelease"})
public final class FaqList {
    public static final FaqList INSTANCE;

    public static final List<FaqItem> faqDataList(final Context context) {
        return (List) new ArrayList<FaqItem>() {
            public int baseSize() {
                return super.size();
            }

            public boolean baseContains(FaqItem item) {
                return super.contains(item);
            }

            public int baseIndexOf(FaqItem item) {
                return super.indexOf(item);
            }

            public int baseLastIndexOf(FaqItem item) {
                return super.lastIndexOf(item);
            }

            @Override
            public final boolean contains(Object o) {
                return o instanceof FaqItem ? this.baseContains((FaqItem) o) : false;
            }

            public boolean baseRemove(FaqItem item) {
                return super.remove(item);
            }

            @Override
            public final int indexOf(Object o) {
                return o instanceof FaqItem ? this.baseIndexOf((FaqItem) o) : -1;
            }

            @Override
            public final int lastIndexOf(Object o) {
                return o instanceof FaqItem ? this.baseLastIndexOf((FaqItem) o) : -1;
            }

            @Override
            public final boolean remove(Object o) {
                return o instanceof FaqItem ? this.baseRemove((FaqItem) o) : false;
            }

            @Override
            public final int size() {
                return this.baseSize();
            }

            {
                this.add(new FaqItem(context.getString(R.string.faq_why_use_app_title_android), true, 1));
                this.add(new FaqItem(context.getString(R.string.faq_why_use_app_text_2), false));
                this.add(new FaqItem(context.getString(R.string.faq_soundsense_learn_title), true, 2));
                this.add(new FaqItem(context.getString(R.string.faq_soundsense_learn_text1), false));
                this.add(new FaqItem(context.getString(R.string.faq_soundsense_learn_text2), false));
                this.add(new FaqItem(context.getString(R.string.faq_soundsense_learn_text3), false));
                this.add(new FaqItem(context.getString(R.string.faq_android_stream_title), true, 24));
                this.add(new FaqItem(context.getString(R.string.faq_android_stream_text), false));
                this.add(new FaqItem(context.getString(R.string.faq_android_connection_stability_title), true, 25));
                this.add(new FaqItem(context.getString(R.string.faq_android_connection_stability_text), false));
                this.add(new FaqItem(context.getString(R.string.faq_firmware_title), true, 3));
                this.add(new FaqItem(context.getString(R.string.faq_firmware_text), false));
                this.add(new FaqItem(context.getString(R.string.faq_music_program_title), true, 9));
                this.add(new FaqItem(context.getString(R.string.faq_music_program_text), false));
                this.add(new FaqItem(context.getString(R.string.faq_dex_title), true, 10));
                this.add(new FaqItem(context.getString(R.string.faq_dex_text_android), false));
                this.add(new FaqItem(context.getString(R.string.faq_directions_title), true, 13));
                this.add(new FaqItem(context.getString(R.string.faq_directions_text), false));
                this.add(new FaqItem(context.getString(R.string.faq_photos_title), true, 14));
                this.add(new FaqItem(context.getString(R.string.faq_photos_text_android), false));
                this.add(new FaqItem(context.getString(R.string.faq_camera_permisson_title_android), true, 15));
                this.add(new FaqItem(context.getString(R.string.faq_camera_permisson_text_android), false));
                this.add(new FaqItem(context.getString(R.string.faq_findmyha_title), true, 16));
                this.add(new FaqItem(context.getString(R.string.faq_findmyha_text_android), false));
                this.add(new FaqItem(context.getString(R.string.faq_addlocation_title), true, 17));
                this.add(new FaqItem(context.getString(R.string.faq_addlocation_text_android), false));
                this.add(new FaqItem(context.getString(R.string.faq_location_permission_title), true, 18));
                this.add(new FaqItem(context.getString(R.string.faq_location_permission_text), false));
                this.add(new FaqItem(context.getString(R.string.faq_delete_personal_program_title), true, 20));
                this.add(new FaqItem(context.getString(R.string.faq_delete_personal_program_text), false));
                this.add(new FaqItem(context.getString(R.string.faq_amount_pp_title), true, 21));
                this.add(new FaqItem(context.getString(R.string.faq_personal_program_number_text_android), false));
                this.add(new FaqItem(context.getString(R.string.faq_cant_find_pp_title), true, 22));
                this.add(new FaqItem(context.getString(R.string.faq_cant_find_pp_text), false));
                this.add(new FaqItem(context.getString(R.string.faq_unmatch_title_android), true, 23));
                this.add(new FaqItem(context.getString(R.string.faq_unmatch_text_android), false));
                this.add(new FaqItem(context.getString(R.string.faq_ts3_question_1), true, 26));
                this.add(new FaqItem(context.getString(R.string.faq_ts3_answer_1), false));
                this.add(new FaqItem(context.getString(R.string.faq_ts3_question_2), true, 27));
                this.add(new FaqItem(context.getString(R.string.faq_ts3_answer_2), false));
                this.add(new FaqItem(context.getString(R.string.faq_ts3_question_3), true, 28));
                this.add(new FaqItem(context.getString(R.string.faq_ts3_answer_3), false));
            }
        };
    }

    private FaqList() {
    }

    static {
        FaqList instance = new FaqList();
        INSTANCE = instance;
    }
}
