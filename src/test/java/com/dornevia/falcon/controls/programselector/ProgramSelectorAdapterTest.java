package com.dornevia.falcon.controls.programselector;

import static org.junit.Assert.assertEquals;

import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramSelectorAdapterTest {

  private static HearingAidProgram program(int key) {
    HearingAidProgram program = new HearingAidProgram();
    program.setProgramKey(key);
    return program;
  }

  private static List<Integer> keys(List<HearingAidProgram> programs) {
    List<Integer> keys = new ArrayList<>();
    for (HearingAidProgram p : programs) {
      keys.add(p.getProgramKey());
    }
    return keys;
  }

  // Keys: 0 and 2 plain, 19 DEX ("available"), 130 custom, 100 TV (special mic), 12-15 focus.
  @Test
  public void dexDroppedAndOneFocusEntryBeforeTheFirstCustomOrTvProgram() {
    List<HearingAidProgram> fetched =
        Arrays.asList(program(0), program(19), program(2), program(130), program(100));
    assertEquals(Arrays.asList(0, 2, -100, 130, 100),
        keys(ProgramSelectorAdapter.buildProgramList(fetched, program(0))));
    // a selected DEX program keeps the DEX entries
    assertEquals(Arrays.asList(0, 19, 2, -100, 130, 100),
        keys(ProgramSelectorAdapter.buildProgramList(fetched, program(19))));
    // a selected focus program takes the focus entry's place
    assertEquals(Arrays.asList(0, 2, 14, 130, 100),
        keys(ProgramSelectorAdapter.buildProgramList(fetched, program(14))));
    // a fetched focus program is kept, no default added; a selected one replaces it
    List<HearingAidProgram> withFocus = Arrays.asList(program(0), program(12), program(130));
    assertEquals(Arrays.asList(0, 12, 130),
        keys(ProgramSelectorAdapter.buildProgramList(withFocus, program(0))));
    assertEquals(Arrays.asList(0, 15, 130),
        keys(ProgramSelectorAdapter.buildProgramList(withFocus, program(15))));
    // with no custom or TV program the focus entry goes last
    assertEquals(Arrays.asList(0, 2, -100),
        keys(ProgramSelectorAdapter.buildProgramList(Arrays.asList(program(0), program(2)), program(2))));
  }
}
